/*
 * Lists Tang poetry titles, each in the QMUIFontFitTextView of an item_main2 row, which is given
 * the title font from App before its text is set.
 */
package com.lanlanix.pinyin.poetry.ui;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lanlanix.pinyin.poetry.App;
import com.lanlanix.pinyin.poetry.R;
import com.lanlanix.pinyin.poetry.entity.TangPoetryModel;
import com.qmuiteam.qmui.widget.QMUIFontFitTextView;

import java.util.List;

/**
 * 诗词适配器
 */
public class PoetryAdapter extends BaseQuickAdapter<TangPoetryModel, BaseViewHolder> {

    public PoetryAdapter(List<TangPoetryModel> data) {
        super(R.layout.item_main2, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, TangPoetryModel item) {
        QMUIFontFitTextView qfftvItem = helper.getView(R.id.qfftv_item);
        // Set on every bind because recycled rows are reused for each title.
        qfftvItem.setTypeface(App.getContext().getTitleFont());
        helper.setText(R.id.qfftv_item, item.getTitle());
    }
}
