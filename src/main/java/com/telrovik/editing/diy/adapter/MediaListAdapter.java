/*
 * Uses the same row binding as MediaInfoAdapter on the same item_yp layout: name, size, duration
 * and the path's modified time through FileUtils. It differs only in the check view.
 */
package com.telrovik.editing.diy.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.telrovik.editing.diy.R;
import com.telrovik.editing.diy.entity.MediaModel;
import com.telrovik.editing.diy.support.FileUtils;

import java.util.List;

public class MediaListAdapter extends BaseQuickAdapter<MediaModel, BaseViewHolder> {
    public MediaListAdapter(List<MediaModel> data) {
        super(R.layout.item_yp, data);
    }


    @Override
    protected void convert(BaseViewHolder helper, MediaModel mediaModel) {
        helper.setText(R.id.tv_name, mediaModel.getName());
        helper.setText(R.id.tv_size, mediaModel.getSize());
        helper.setText(R.id.tv_duvtion, mediaModel.getDuration());
        helper.setText(R.id.tv_time, FileUtils.getFileModifiedTime(mediaModel.getPath()));
        // This step is the one difference from MediaInfoAdapter: iv_cjeck is always set gone, so
        // rows in this list show no check mark.
        helper.setGone(R.id.iv_cjeck,true);
    }
}
