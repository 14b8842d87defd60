/*
 * An immutable pair of drawable resource ids, a background and an icon. The nursery rhyme category
 * grid hands these to DualIconAdapter.
 */
package com.lanlanix.pinyin.poetry.entity;

/**
 * 儿歌分类：背景图 + 图标
 */
public class Main3Model {

    private final int iconBg;
    private final int icon;

    public Main3Model(int iconBg, int icon) {
        this.iconBg = iconBg;
        this.icon = icon;
    }

    public int getIconBg() {
        return iconBg;
    }

    public int getIcon() {
        return icon;
    }
}
