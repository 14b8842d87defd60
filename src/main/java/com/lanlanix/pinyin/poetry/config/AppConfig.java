package com.lanlanix.pinyin.poetry.config;

import com.lanlanix.pinyin.poetry.App;
import com.lanlanix.pinyin.poetry.R;

/**
 * App-wide settings read from the settings resource at start.
 */
public class AppConfig {
    public static String customerQq;

    public static void loadConfig() {
        // customerQq stays null until this runs.
        customerQq = App.getContext().getString(R.string.customer_qq);
    }
}
