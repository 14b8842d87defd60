/*
 * Binds each Main3Model to an item_main3 row as two images: the background drawable goes into
 * iv_item1 and the icon into iv_item2.
 */
package com.lanlanix.pinyin.poetry.ui;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lanlanix.pinyin.poetry.R;
import com.lanlanix.pinyin.poetry.entity.Main3Model;

import java.util.List;

/**
 * 双重图标适配器
 */
public class DualIconAdapter extends BaseQuickAdapter<Main3Model, BaseViewHolder> {

    public DualIconAdapter(List<Main3Model> data) {
        super(R.layout.item_main3, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Main3Model item) {
        // set image
        helper.setImageResource(R.id.iv_item1, item.getIconBg());
        helper.setImageResource(R.id.iv_item2, item.getIcon());
    }
}
