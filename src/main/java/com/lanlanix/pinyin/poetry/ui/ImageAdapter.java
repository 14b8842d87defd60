/*
 * Shows a list of drawable resource ids, setting each one as the iv_item image of a
 * login_item_mine row.
 */
package com.lanlanix.pinyin.poetry.ui;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lanlanix.pinyin.poetry.R;

import java.util.List;

/**
 * 登录适配器
 */
public class ImageAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {

    public ImageAdapter(List<Integer> data) {
        super(R.layout.login_item_mine, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Integer item) {
        // set image
        helper.setImageResource(R.id.iv_item, item);
    }
}
