/*
 * Displays one bundled text document on a screen with a back button. Starter launches it with an
 * integer "type" extra, and initData uses that type as the index into both TITLES and FILES, so
 * the two arrays must keep the same length and order. The whole asset is read into one string and
 * shown at once.
 */
package com.lanlanix.pinyin.poetry.activity;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.lanlanix.pinyin.poetry.R;
import com.lanlanix.pinyin.poetry.media.BaseActivity;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

/**
 * Shows one of the app's documents from assets/doc: 0 privacy policy, 1 user agreement,
 * 2 membership agreement.
 */
public class PrivacyActivity extends BaseActivity {
    /**
     * This is the single shared launcher, because the private Starter constructor allows no other
     * instance.
     */
    public static final Starter STARTER = new Starter();
    private static final String[] TITLES = {"隐私政策", "用户协议", "会员协议"};
    private static final String[] FILES = {"doc/privacy.txt", "doc/agreement.txt", "doc/vip_agreement.txt"};

    public static final class Starter {
        private Starter() {
        }

        public void start(Context context, int type) {
            context.startActivity(new Intent(context, PrivacyActivity.class).putExtra("type", type));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_privacy;
    }

    @Override
    protected void initData() {
        // A missing extra falls back to 0. A type outside 0–2 throws
        // ArrayIndexOutOfBoundsException at the next array access.
        int type = getIntent().getIntExtra("type", 0);
        QMUITopBarLayout topBar = findViewById(R.id.privacy_top_bar);
        topBar.setTitle(TITLES[type]);
        topBar.addLeftBackImageButton().setOnClickListener(v -> finish());
        // The "\\A" delimiter matches only at the start of input, so next() returns the whole file
        // as one token. An empty asset makes next() throw NoSuchElementException.
        try (InputStream in = getAssets().open(FILES[type]); Scanner scanner = new Scanner(in, "UTF-8")) {
            ((TextView) findViewById(R.id.privacy_content)).setText(scanner.useDelimiter("\\A").next());
        } catch (IOException e) {
            // A missing or unreadable asset is rethrown unchecked, which ends the screen instead
            // of showing an empty page.
            throw new IllegalStateException(e);
        }
    }
}
