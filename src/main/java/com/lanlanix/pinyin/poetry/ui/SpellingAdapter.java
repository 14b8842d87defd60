/*
 * Lists the strings returned by PinyinData.getSpellingList, one per item_spelling row as the
 * tv_item text; the data comes from that call at construction, not from the caller.
 */
package com.lanlanix.pinyin.poetry.ui;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lanlanix.pinyin.poetry.R;
import com.lanlanix.pinyin.poetry.data.PinyinData;

/**
 * 拼读适配器
 */
public class SpellingAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public SpellingAdapter() {
        super(R.layout.item_spelling, PinyinData.getSpellingList());
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        helper.setText(R.id.tv_item, item);
    }
}
