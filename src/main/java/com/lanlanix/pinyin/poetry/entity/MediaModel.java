package com.lanlanix.pinyin.poetry.entity;

import java.io.Serializable;

/**
 * 本地媒体文件，flag 0 图片，1 音频，其他 视频
 */
public class MediaModel implements Serializable {

    private final int flag;
    private final String path;
    private final String duration;

    /**
     * duration is null for images, because MediaUtils passes none for flag 0.
     */
    public MediaModel(int flag, String path, String duration) {
        this.flag = flag;
        this.path = path;
        this.duration = duration;
    }

    public int getFlag() {
        return flag;
    }

    public String getPath() {
        return path;
    }

    public String getDuration() {
        return duration;
    }

    // The same file is the same media, whatever else was read with it.
    @Override
    public boolean equals(Object o) {
        // path must not be null, because equals and hashCode both dereference it.
        return o instanceof MediaModel && path.equals(((MediaModel) o).path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }
}
