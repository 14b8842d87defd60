/*
 * Feedback screen whose only action is an acknowledgement. initData titles the top bar and wires
 * the back button to finish. It also makes the submit text show a thank-you toast and then close
 * the screen. Nothing is read from or sent by this class. Views are resolved through the per-id
 * cache in findCachedView.
 */
package com.lanlanix.pinyin.poetry.activity;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlanix.pinyin.poetry.App;
import com.lanlanix.pinyin.poetry.R;
import com.lanlanix.pinyin.poetry.ViewIds;
import com.lanlanix.pinyin.poetry.media.BaseActivity;
import com.qmuiteam.qmui.qqface.QMUIQQFaceView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import com.qmuiteam.qmui.util.QMUIDisplayHelper;


import java.util.HashMap;

public final class FeedbackActivity extends BaseActivity {
    private HashMap viewCache;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void initData() {
        QMUIQQFaceView title = ((QMUITopBarLayout) findCachedView(ViewIds.topbar)).setTitle("给点意见");
        title.setTextSize(QMUIDisplayHelper.dpToPx(24));
        App context = App.getContext();
        title.setTypeface(context.getTitleFont());
        ((QMUITopBarLayout) findCachedView(ViewIds.topbar)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            public final void onClick(View it) {
                // Closes this activity directly instead of going through onBackPressed.
                FeedbackActivity.this.finish();
            }
        });
        ((TextView) findCachedView(ViewIds.tv_submit)).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View it) {
                Toast.makeText(FeedbackActivity.this, "谢谢您的宝贵意见~", Toast.LENGTH_LONG).show();
                // The LENGTH_LONG toast stays on screen after finish closes the activity.
                FeedbackActivity.this.finish();
            }
        });
    }

    // Looks up a view by id once and caches it for later calls.
    public View findCachedView(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(i);
        // Cached nulls fall through here, so an id with no view is searched again on each call.
        if (view != null) {
            return view;
        }
        View findViewById = findViewById(i);
        this.viewCache.put(i, findViewById);
        return findViewById;
    }
}
