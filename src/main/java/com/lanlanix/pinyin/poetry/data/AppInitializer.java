package com.lanlanix.pinyin.poetry.data;

import com.lanlanix.pinyin.poetry.App;
import com.lanlanix.pinyin.poetry.R;
import com.umeng.commonsdk.UMConfigure;

import java.util.concurrent.TimeUnit;

import i.f.i.p;
import okhttp3.OkHttpClient;

/**
 * Start-up setup: the HTTP layer with its server address, and Umeng's pre-initialisation
 * (LauncherActivity finishes Umeng's init later).
 */
public class AppInitializer {
    public static void init(App app) {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .build();
        // The client configured above is handed to p, so its 15 s connect and 20 s read/write
        // timeouts apply there.
        p.init(client);
        // NurseryRhymeData appends paths straight to server_url, so this resource must end with a
        // slash.
        p.setDomain(app.getString(R.string.server_url));
        UMConfigure.preInit(app, "YOUR_UMENG_APP_KEY", app.getString(R.string.channel));
    }
}
