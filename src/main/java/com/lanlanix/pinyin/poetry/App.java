/*
 * Application subclass that publishes itself as a process-wide instance, lazily loads two
 * typefaces from assets, copies plain text to the clipboard, and runs startup initialisation in
 * onCreate. getContext returns null until onCreate has assigned the instance, so callers must only
 * use it after the application has started.
 */
package com.lanlanix.pinyin.poetry;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Typeface;

import com.lanlanix.pinyin.poetry.data.AppInitializer;
import com.qmuiteam.qmui.arch.g_2;

import d.c.a.i_2;

import org.litepal.LitePal;

public class App extends Application {

    public static App getContext() {
        return instance;
    }

    private static App instance;

    private Typeface poetryFont;

    private Typeface titleFont;

    public void copyToClipboard(String text) {
        ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        cmb.setPrimaryClip(ClipData.newPlainText("com.lanlanix.pinyin.poetry", text));
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        // MultiDex is installed here because it must run before any class from a secondary dex
        // file is loaded.
        androidx.multidex.MultiDex.install(this);
    }

    public Typeface getPoetryFont() {
        // Loaded on the first call and cached in the field, so later calls reuse the same face
        // with bold style applied.
        if (poetryFont == null)
            poetryFont = Typeface.create(Typeface.createFromAsset(getAssets(), "font/poetry_font.ttf"), Typeface.BOLD);
        return poetryFont;
    }

    public Typeface getTitleFont() {
        if (titleFont == null)
            titleFont = Typeface.createFromAsset(getAssets(), "font/title_font.ttf");
        return titleFont;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the initialisers below run, so getContext returns this instance from
        // this point on.
        instance = this;
        i_2.i(true);
        g_2.d(this);
        AppInitializer.init(this);


        LitePal.initialize(this);
    }
}
