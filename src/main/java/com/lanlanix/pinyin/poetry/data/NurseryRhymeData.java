package com.lanlanix.pinyin.poetry.data;

import com.lanlanix.pinyin.poetry.App;
import com.lanlanix.pinyin.poetry.R;
import com.lanlanix.pinyin.poetry.entity.NurseryRhymeModel;

import java.util.ArrayList;

/**
 * 儿歌视频，分类 0 睡前音乐，1 语言启蒙，2 生活认知，3 三字经，4 安全教育，5 轻松社交
 */
public class NurseryRhymeData {

    /**
     * The row index is the category, 0 to 5. A title's position plus one is its file number.
     */
    private static final String[][] TITLES = {
            {"摇篮曲", "小星星", "世上只有妈妈好"},
            {"数字歌", "字母歌", "颜色歌"},
            {"认识水果", "认识动物", "认识交通工具"},
            {"人之初", "昔孟母", "养不教"},
            {"过马路", "不跟陌生人走", "小心用电"},
            {"你好歌", "分享真快乐", "对不起没关系"}
    };

    /**
     * The videos of a category, served from the app's server as video/<category>/<n>.mp4, n from 1.
     */
    public static ArrayList<NurseryRhymeModel> getVideos(int category) {
        // Category must be 0 to 5. For category 2, the second title gives server_url +
        // "video/2/2.mp4".
        String base = App.getContext().getString(R.string.server_url) + "video/" + category + "/";
        ArrayList<NurseryRhymeModel> list = new ArrayList<>();
        // One entry per title, so each title needs a matching file on the server.
        for (int i = 0; i < TITLES[category].length; i++) {
            list.add(new NurseryRhymeModel(TITLES[category][i], base + (i + 1) + ".mp4"));
        }
        return list;
    }
}
