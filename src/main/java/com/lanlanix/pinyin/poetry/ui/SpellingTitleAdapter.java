/*
 * Shows title tabs with one highlighted: the row at selectedPosition gets the bg_table_pin_item
 * background and the others are transparent.
 */
package com.lanlanix.pinyin.poetry.ui;

import android.graphics.Color;
import android.widget.TextView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lanlanix.pinyin.poetry.R;

import java.util.List;

/**
 * 拼读子类标题适配器
 */
public class SpellingTitleAdapter extends SingleSelectAdapter<String, BaseViewHolder> {

    public SpellingTitleAdapter(List<String> data) {
        super(R.layout.item_spelling_child_title, data);
        // Starts at 0, so the first title is highlighted from the start.
        selectedPosition = 0;
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        TextView tvItem = helper.getView(R.id.tv_item);
        tvItem.setText(item);
        int position = getItemPosition(item);
        // Both branches set the background because a recycled view keeps whatever background it
        // had before.
        if (position == selectedPosition) {
            tvItem.setBackgroundResource(R.drawable.bg_table_pin_item);
        } else {
            tvItem.setBackgroundColor(Color.TRANSPARENT);
        }
    }
}
