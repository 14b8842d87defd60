/*
 * Shows pinyin icons with one selection: each row puts its icon in iv_item1 and shows the iv_item2
 * marker only on the row at selectedPosition.
 */
package com.lanlanix.pinyin.poetry.ui;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lanlanix.pinyin.poetry.R;
import com.lanlanix.pinyin.poetry.entity.PinyinModel;

import java.util.List;

/**
 * 拼音适配器
 */
public class PinyinAdapter extends SingleSelectAdapter<PinyinModel, BaseViewHolder> {

    public PinyinAdapter(List<PinyinModel> data) {
        super(R.layout.item_pinyin, data);
        // -1 matches no row, so no marker shows until selectPosition is called.
        selectedPosition = -1;
    }

    @Override
    protected void convert(BaseViewHolder helper, PinyinModel item) {
        // set image
        helper.setImageResource(R.id.iv_item1, item.getIcon());
        // The position comes from looking up the item, since convert receives no index.
        int position = getItemPosition(item);
        helper.setGone(R.id.iv_item2, position != selectedPosition);
    }
}
