/*
 * Shows media items and keeps a selection of up to maxCount of them. convert draws items with flag
 * 1 using a fixed audio icon and loads all others from their path with Glide. It ticks the
 * checkbox when the item is in selectedMedia and shows duration text for any flag other than 0.
 * Clicks go to onItemClick, which toggles membership and redraws the affected rows.
 */
package com.lanlanix.pinyin.poetry.ui;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lanlanix.pinyin.poetry.R;
import com.lanlanix.pinyin.poetry.entity.MediaModel;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView2;

import java.util.ArrayList;
import java.util.List;

/**
 * 媒体选择适配器
 */
public class MediaPickerAdapter extends BaseQuickAdapter<MediaModel, BaseViewHolder> implements OnItemClickListener {

    /**
     * Caps the size of selectedMedia; a value of 1 switches clicks to replace mode instead of
     * stopping at the limit.
     */
    private final int maxCount;
    // 已经选择的媒体文件
    private final ArrayList<MediaModel> selectedMedia = new ArrayList<>();

    // 限制监听
    private OnLimitListener limitListener;

    public MediaPickerAdapter(List<MediaModel> data, int maxCount) {
        super(R.layout.item_picker_media, data);
        // 点击监听
        setOnItemClickListener(this);
        this.maxCount = maxCount;
    }

    @Override
    protected void convert(BaseViewHolder helper, MediaModel item) {
        // 媒体
        QMUIRadiusImageView2 qiv2Item = helper.getView(R.id.qiv2_item);
        // Flag 1 gets the static audio icon, centred without cropping; any other flag loads the
        // image at getPath, cropped to fill.
        if (item.getFlag() == 1) {
            qiv2Item.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            qiv2Item.setImageResource(R.drawable.icon_audio);
        } else {
            qiv2Item.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // load image
            Glide.with(getContext())
                    .load(item.getPath())
                    .into(qiv2Item);
        }
        // 选择框
        CheckBox cbItem = helper.getView(R.id.cb_item);
        cbItem.clearFocus();
        // Recomputed on every bind because row views are recycled; membership uses MediaModel's
        // equals.
        cbItem.setChecked(selectedMedia.contains(item));
        // 时长
        TextView tvItem = helper.getView(R.id.tv_item);
        // Only flag 0 hides the duration; every other flag, including 1, shows getDuration.
        if (item.getFlag() == 0) {
            tvItem.setVisibility(View.GONE);
        } else {
            tvItem.setVisibility(View.VISIBLE);
            tvItem.setText(item.getDuration());
        }
    }

    /**
     * Returns the adapter's own list rather than a copy, so changes made by the caller alter the
     * selection state.
     */
    public ArrayList<MediaModel> getSelectedMedia() {
        return selectedMedia;
    }

    public void setOnLimitListener(OnLimitListener limitListener) {
        this.limitListener = limitListener;
    }

    @Override
    public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        MediaModel mediaModel = getItem(position);
        // Clicking an already selected item removes it, whatever maxCount is.
        if (selectedMedia.contains(mediaModel)) {
            // 去除
            selectedMedia.remove(mediaModel);
        } else {
            // With maxCount 1 and A selected, tapping B finds A's row, clears the list, redraws A,
            // then adds B and redraws it. With maxCount 3 and three selected, a fourth tap calls
            // onLimitReached and returns with nothing changed.
            if (maxCount == 1 && selectedMedia.size() == maxCount) {
                // 替换（单选时）
                int removePosition = getItemPosition(selectedMedia.get(0));
                selectedMedia.clear();
                notifyItemChanged(removePosition);
            } else if (selectedMedia.size() == maxCount) {
                // 结束
                if (limitListener != null) limitListener.onLimitReached();
                return;
            }
            // 添加
            selectedMedia.add(mediaModel);
        }

        // Redraws the clicked row so its checkbox reflects the new state.
        notifyItemChanged(position);
    }

    /**
     * 限制监听
     */
    public interface OnLimitListener {

        void onLimitReached();

    }

}
