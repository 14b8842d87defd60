/*
 * Immutable title and video URL of one nursery rhyme. NurseryRhymeData builds each URL as
 * server_url + "video/<category>/<n>.mp4".
 */
package com.lanlanix.pinyin.poetry.entity;

/**
 * 儿歌视频
 */
public class NurseryRhymeModel {

    private final String title;
    private final String url;

    public NurseryRhymeModel(String title, String url) {
        this.title = title;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
