/*
 * Converts Chinese text to pinyin on a screen built on AdActivity. initData sets up the top bar
 * and back button, then shows an interstitial ad and a banner inside the fl_container frame.
 * onBtnClick tells its two buttons apart by comparing the clicked view with the cached btn_convert
 * and btn_copy views. Convert turns the et_han text into tone-marked pinyin in et_pinyin using
 * JPinyin. Copy puts the et_pinyin text on the clipboard through App. lastInput holds the last
 * converted text, so an unchanged input is not converted again.
 */
package com.lanlanix.pinyin.poetry.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.lanlanix.pinyin.poetry.App;
import com.lanlanix.pinyin.poetry.R;
import com.lanlanix.pinyin.poetry.ViewIds;
import com.lanlanix.pinyin.poetry.base.AdActivity;
import com.qmuiteam.qmui.qqface.QMUIQQFaceView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import com.github.stuxuhai.jpinyin.PinyinException;
import com.github.stuxuhai.jpinyin.PinyinFormat;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.util.QMUIKeyboardHelper;


import java.util.HashMap;

public final class HanToPinyinActivity extends AdActivity {
    private HashMap viewCache;
    /**
     * Starts empty, and empty input is rejected before the comparison, so the first non-empty
     * input always converts.
     */
    private String lastInput = "";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_han_to_pinyin;
    }

    @Override
    protected void initData() {
        QMUIQQFaceView title = ((QMUITopBarLayout) findCachedView(ViewIds.topbar)).setTitle("汉字转拼音");
        title.setTextSize(QMUIDisplayHelper.dpToPx(24));
        App context = App.getContext();
        title.setTypeface(context.getTitleFont());
        ((QMUITopBarLayout) findCachedView(ViewIds.topbar)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            public final void onClick(View it) {
                HanToPinyinActivity.this.finish();
            }
        });
        showInterstitial();
        showBanner((FrameLayout) findCachedView(ViewIds.fl_container));
    }

    // Looks up a view by id once and caches it for later calls.
    public View findCachedView(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(i);
        // A cached View is the same instance each time, which lets onBtnClick compare views with
        // == below.
        if (view != null) {
            return view;
        }
        View findViewById = findViewById(i);
        this.viewCache.put(i, findViewById);
        return findViewById;
    }

    public final void onBtnClick(View v) throws PinyinException {
        // Shared by both branches; each branch sets it false only when its own field has text.
        boolean isEmpty = true;
        // Identity comparison works because findCachedView returns the same View instance for an
        // id after its first successful lookup.
        if (v == findCachedView(ViewIds.btn_convert)) {
            QMUIKeyboardHelper.hideKeyboard((EditText) findCachedView(ViewIds.et_han));
            EditText editText = (EditText) findCachedView(ViewIds.et_han);
            String input = editText.getText().toString();
            if (input.length() != 0) {
                isEmpty = false;
            }
            if (isEmpty) {
                QMUITopBarLayout qMUITopBarLayout = (QMUITopBarLayout) findCachedView(ViewIds.topbar);
                // Empty input stops here, and lastInput is left unchanged.
                showErrorTip(qMUITopBarLayout, "请输入或者粘贴中文！");
                return;
            } else if (!input.equals(this.lastInput)) {
                // Only convert again when the input has changed since the last conversion.
                System.out.println("change");
                // Recorded before converting, so if convertToPinyinString throws, tapping again
                // with the same input does nothing.
                this.lastInput = input;
                // Syllables are joined with commas and carry tone marks, so 你好 becomes nǐ,hǎo. Any
                // PinyinException propagates out of onBtnClick.
                String toPinyin = com.github.stuxuhai.jpinyin.PinyinHelper.convertToPinyinString(input, ",", PinyinFormat.WITH_TONE_MARK);
                ((EditText) findCachedView(ViewIds.et_pinyin)).setText(toPinyin);
            }
        } else if (v == findCachedView(ViewIds.btn_copy)) {
            QMUIKeyboardHelper.hideKeyboard((EditText) findCachedView(ViewIds.et_pinyin));
            EditText editText2 = (EditText) findCachedView(ViewIds.et_pinyin);
            String pinyin = editText2.getText().toString();
            if (pinyin.length() != 0) {
                isEmpty = false;
            }
            if (isEmpty) {
                QMUITopBarLayout qMUITopBarLayout2 = (QMUITopBarLayout) findCachedView(ViewIds.topbar);
                showErrorTip(qMUITopBarLayout2, "没有可复制内容！");
                return;
            }
            // Copies whatever et_pinyin currently holds, including any edits the user made after
            // conversion.
            App.getContext().copyToClipboard(pinyin);
            QMUITopBarLayout qMUITopBarLayout3 = (QMUITopBarLayout) findCachedView(ViewIds.topbar);
            // Success is reported through the same top-bar tip used for errors.
            showErrorTip(qMUITopBarLayout3, "复制成功~");
        }
    }
}
