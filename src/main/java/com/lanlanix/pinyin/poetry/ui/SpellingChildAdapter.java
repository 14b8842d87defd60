/*
 * Shows spelling strings in item_spelling_child rows, with the iv_item marker visible only on the
 * row at selectedPosition.
 */
package com.lanlanix.pinyin.poetry.ui;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lanlanix.pinyin.poetry.R;

import java.util.List;

/**
 * 拼读子类适配器
 */
public class SpellingChildAdapter extends SingleSelectAdapter<String, BaseViewHolder> {

    public SpellingChildAdapter(List<String> data) {
        super(R.layout.item_spelling_child, data);
        // Starts with no row marked; selection only appears after selectPosition.
        selectedPosition = -1;
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        helper.setText(R.id.qfftv_item, item);
        int position = getItemPosition(item);
        helper.setGone(R.id.iv_item, position != selectedPosition);
    }
}
