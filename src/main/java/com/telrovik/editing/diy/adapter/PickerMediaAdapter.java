/*
 * Shows media items in a picker list and keeps a selection of at most maxCount of them. The
 * adapter is its own item click listener, so each tap goes to onItemClick. That method edits
 * selectedItems and calls notifyItemChanged, so convert reruns for the row and redraws its
 * checkbox from selectedItems. A SelectLimitListener, if one is set, is told when a tap is refused
 * because the limit is full.
 */
package com.telrovik.editing.diy.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView2;
import com.telrovik.editing.diy.R;
import com.telrovik.editing.diy.entity.MediaModel;

import java.util.ArrayList;
import java.util.List;

public class PickerMediaAdapter extends BaseQuickAdapter<MediaModel, BaseViewHolder> implements OnItemClickListener {
    private SelectLimitListener limitListener;
    /**
     * Membership is checked with contains and remove, so MediaModel equality decides whether two
     * items count as the same pick.
     */
    private final ArrayList<MediaModel> selectedItems = new ArrayList<>();
    private final int maxCount;

    public PickerMediaAdapter(List<MediaModel> data, int maxCount) {
        super(R.layout.item_picker_media, data);
        setOnItemClickListener(this);
        this.maxCount = maxCount;
    }

    /**
     * The given models are copied into the selection list, so later picks don't edit the caller's
     * list. The MediaModel objects themselves are shared.
     */
    public PickerMediaAdapter(List<MediaModel> audioModels, int mMaxCount, ArrayList<MediaModel> models) {
        super(R.layout.item_picker_media,audioModels);
        setOnItemClickListener(this);
        this.maxCount = mMaxCount;
        selectedItems.clear();
        selectedItems.addAll(models);
    }

    @Override
    protected void convert(BaseViewHolder helper, MediaModel item) {
        QMUIRadiusImageView2 imageView = helper.getView(R.id.qiv2_item);
        if (item.getFlag() == 1) {
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageView.setImageResource(R.drawable.icon_audio);
        } else {
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Glide.with(getContext()).load(item.getPath()).into(imageView);
        }
        CheckBox checkBox = helper.getView(R.id.cb_item);
        checkBox.clearFocus();
        checkBox.setChecked(selectedItems.contains(item));
        TextView textView = helper.getView(R.id.tv_item);
        // Only flag 0 hides the duration label. Flag 1 and any other value show getDuration.
        if (item.getFlag() == 0) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(item.getDuration());
        }
    }

    /**
     * Returns the live list, not a copy, so a caller's changes appear in the checkboxes at the
     * next bind.
     */
    public ArrayList<MediaModel> getSelectedItems() {
        return selectedItems;
    }

    public void setLimitListener(SelectLimitListener limitListener) {
        this.limitListener = limitListener;
    }

    @Override
    public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        MediaModel item = getItem(position);
        if (selectedItems.contains(item)) {
            selectedItems.remove(item);
        } else {
            // Example: with maxCount 1, A picked and B tapped, A is cleared and its row refreshed,
            // then B is added and refreshed. With maxCount 3 and three picked, a fourth tap only
            // fires onLimitReached and returns before any change or refresh.
            if (maxCount == 1 && selectedItems.size() == maxCount) {
                // Single selection: replace the previously selected item
                MediaModel removeItem = selectedItems.get(0);
                int index = getItemPosition(removeItem);
                selectedItems.clear();
                notifyItemChanged(index);
            } else if (selectedItems.size() == maxCount) {
                if (limitListener != null) {
                    limitListener.onLimitReached();
                }
                return;
            }
            selectedItems.add(item);
        }
        notifyItemChanged(position);
    }



    public interface SelectLimitListener {
        void onLimitReached();
    }
}
