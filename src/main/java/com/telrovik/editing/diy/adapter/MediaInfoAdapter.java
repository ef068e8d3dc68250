/*
 * Binds each MediaModel into an item_yp row. Name, size and duration go straight into their text
 * views, and the time view gets the modified time that FileUtils reads from the model's path.
 */
package com.telrovik.editing.diy.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.telrovik.editing.diy.R;
import com.telrovik.editing.diy.entity.MediaModel;
import com.telrovik.editing.diy.support.FileUtils;

import java.util.List;

public class MediaInfoAdapter extends BaseQuickAdapter<MediaModel, BaseViewHolder> {
    public MediaInfoAdapter(List<MediaModel> data) {
        super(R.layout.item_yp, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, MediaModel mediaModel) {
        helper.setText(R.id.tv_name, mediaModel.getName());
        helper.setText(R.id.tv_size, mediaModel.getSize());
        helper.setText(R.id.tv_duvtion, mediaModel.getDuration());
        // The time comes from the path on every bind rather than from a field stored on the model.
        helper.setText(R.id.tv_time, FileUtils.getFileModifiedTime(mediaModel.getPath()));
    }
}
