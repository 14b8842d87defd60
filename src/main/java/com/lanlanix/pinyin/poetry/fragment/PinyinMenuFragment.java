/*
 * A menu of five buttons. Three open PinyinActivity through its companion start with a title
 * string; the other two open the spelling screen and the Chinese-to-pinyin screen with plain
 * intents.
 */
package com.lanlanix.pinyin.poetry.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lanlanix.pinyin.poetry.R;
import com.lanlanix.pinyin.poetry.activity.HanToPinyinActivity;
import com.lanlanix.pinyin.poetry.activity.PinyinActivity;
import com.lanlanix.pinyin.poetry.activity.SpellingActivity;
import com.lanlanix.pinyin.poetry.media.BaseFragment;

/**
 * 拼音菜单：声母、韵母、整体认读、拼读、汉字转拼音
 */
public class PinyinMenuFragment extends BaseFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_pinyin_menu;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The titles carry full-width spaces: PinyinActivity matches them exactly.
        view.findViewById(R.id.btn_initials).setOnClickListener(v -> PinyinActivity.Companion.start(activity, "声　母"));
        view.findViewById(R.id.btn_finals).setOnClickListener(v -> PinyinActivity.Companion.start(activity, "韵　母"));
        // 整体认读 has no inner space and is passed verbatim, like the other two titles.
        view.findViewById(R.id.btn_whole).setOnClickListener(v -> PinyinActivity.Companion.start(activity, "整体认读"));
        // SpellingActivity and HanToPinyinActivity take no extras, so a bare Intent is enough.
        view.findViewById(R.id.btn_spelling).setOnClickListener(v -> startActivity(new Intent(activity, SpellingActivity.class)));
        view.findViewById(R.id.btn_han_to_pinyin).setOnClickListener(v -> startActivity(new Intent(activity, HanToPinyinActivity.class)));
    }
}
