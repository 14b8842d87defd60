/*
 * Poem record that Gson fills by field name from the JSON asset. Only the title has a getter here.
 */
package com.lanlanix.pinyin.poetry.entity;

import java.util.List;

/**
 * 唐诗，由 assets/poetry/tang.json 读入
 */
public class TangPoetryModel {

    private String title;
    private String author;
    private List<String> lines;

    public String getTitle() {
        return title;
    }
}
