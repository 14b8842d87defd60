/*
 * Screen that shows app information. getLayoutId supplies the layout and initData fills it in.
 * initData sets the top bar title in the app's title font and adds a back button. It then writes
 * the version, the customer-service QQ number and the service-hours text into three text views.
 * Every view lookup goes through findCachedView, which remembers each findViewById result by id.
 */
package com.lanlanix.pinyin.poetry.activity;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.TextView;

import com.lanlanix.pinyin.poetry.App;
import com.lanlanix.pinyin.poetry.R;
import com.lanlanix.pinyin.poetry.ViewIds;
import com.lanlanix.pinyin.poetry.media.BaseActivity;
import com.lanlanix.pinyin.poetry.config.AppConfig;
import com.qmuiteam.qmui.qqface.QMUIQQFaceView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import com.qmuiteam.qmui.util.QMUIDisplayHelper;


import java.util.HashMap;

public final class AboutUsActivity extends BaseActivity {
    /**
     * Maps a view id to its View; created lazily on the first lookup.
     */
    private HashMap viewCache;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about_us;
    }

    @Override
    @SuppressLint("SetTextI18n")
    protected void initData() {
        QMUIQQFaceView title = ((QMUITopBarLayout) findCachedView(ViewIds.topbar)).setTitle("关于我们");
        // dpToPx scales 24 dp by the screen density, so a density of 3.0 gives 72 pixels.
        title.setTextSize(QMUIDisplayHelper.dpToPx(24));
        App context = App.getContext();
        title.setTypeface(context.getTitleFont());
        ((QMUITopBarLayout) findCachedView(ViewIds.topbar)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            public final void onClick(View it) {
                // The back button routes through onBackPressed, so it behaves like the system back
                // key.
                AboutUsActivity.this.onBackPressed();
            }
        });
        TextView textView = (TextView) findCachedView(ViewIds.tv_app_version);
        textView.setText("V1.2");
        TextView textView2 = (TextView) findCachedView(ViewIds.tv_customer_service);
        textView2.setText("客服QQ: " + AppConfig.customerQq);
        TextView textView3 = (TextView) findCachedView(ViewIds.tv_service_des);
        textView3.setText("客服工作时间：工作日9:00-12:00,14:00-18:00。\n非工作日或者节假日时间可以qq留言，客服小姐姐看到消息后会第一时间为您解决处理哦！");
    }

    // Looks up a view by id once and caches it for later calls.
    public View findCachedView(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(i);
        // A null result from findViewById is cached as well, but it fails this check, so a missing
        // view is looked up again on every call.
        if (view != null) {
            return view;
        }
        View findViewById = findViewById(i);
        this.viewCache.put(i, findViewById);
        return findViewById;
    }
}
