/*
 * Pairs an icon resource id with a comma-separated list of audio names, such as "a1,a2,a3,a4" for
 * a toned final or just "b" for an initial.
 */
package com.lanlanix.pinyin.poetry.entity;

/**
 * 拼音，pinyins 为依次播放的音节，逗号分隔
 */
public class PinyinModel {

    private final int icon;
    private final String pinyins;

    public PinyinModel(int icon, String pinyins) {
        this.icon = icon;
        this.pinyins = pinyins;
    }

    public int getIcon() {
        return icon;
    }

    public String getPinyins() {
        return pinyins;
    }
}
