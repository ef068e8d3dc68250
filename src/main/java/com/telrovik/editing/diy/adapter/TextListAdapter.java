/*
 * Binds each string in the list to the tv_text view of an item_text row, with no other state or
 * click handling.
 */
package com.telrovik.editing.diy.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.telrovik.editing.diy.R;

import java.util.List;

public class TextListAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    public TextListAdapter(List<String> data) {
        super(R.layout.item_text, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String s) {
        helper.setText(R.id.tv_text, s);
    }
}
