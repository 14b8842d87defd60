/*
 * Base for lists with one highlighted row. Subclasses read selectedPosition in convert, and
 * selectPosition moves it, then redraws only the old and new rows.
 */
package com.lanlanix.pinyin.poetry.ui;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

/**
 * 单选列表
 */
public abstract class SingleSelectAdapter<T, VH extends BaseViewHolder> extends BaseQuickAdapter<T, VH> {

    /**
     * Its starting value comes from the subclass constructor; -1 is used there to mean no row.
     */
    protected int selectedPosition;

    public SingleSelectAdapter(int layoutResId, List<T> data) {
        super(layoutResId, data);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * 选中
     */
    public boolean selectPosition(int position) {
        // Returns false and changes nothing when the position is already selected or past the end;
        // for example, with 5 items position 5 is rejected.
        if (selectedPosition == position) {
            return false;
        } else if (position > getItemCount() - 1) {
            return false;
        }

        // The old value is kept so its row can be redrawn without the highlight.
        int lastSelected = selectedPosition;
        selectedPosition = position;
        notifyItemChanged(lastSelected);
        notifyItemChanged(selectedPosition);
        return true;
    }
}
