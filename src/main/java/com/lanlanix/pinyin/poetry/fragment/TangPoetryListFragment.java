/*
 * Reads every poem from the JSON asset with Gson each time the view is created, then lists the
 * poems vertically through PoetryAdapter. A read or parse failure is only printed, which leaves
 * the list empty instead of crashing the screen.
 */
package com.lanlanix.pinyin.poetry.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.lanlanix.pinyin.poetry.R;
import com.lanlanix.pinyin.poetry.entity.TangPoetryModel;
import com.lanlanix.pinyin.poetry.media.BaseFragment;
import com.lanlanix.pinyin.poetry.ui.PoetryAdapter;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * 唐诗列表，诗词来自 assets/poetry/tang.json
 */
public class TangPoetryListFragment extends BaseFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tang_poetry;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ArrayList<TangPoetryModel> poems = new ArrayList<>();
        // Explicit UTF-8 makes the Chinese text decode the same on every device.
        // Try-with-resources closes the stream even when parsing fails.
        try (Reader reader = new InputStreamReader(activity.getAssets().open("poetry/tang.json"), StandardCharsets.UTF_8)) {
            // The asset must be a top-level JSON array. An empty file gives a null array, and
            // Arrays.asList then throws NullPointerException, which the broad catch below absorbs.
            poems.addAll(Arrays.asList(new Gson().fromJson(reader, TangPoetryModel[].class)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        RecyclerView recyclerView = view.findViewById(R.id.recycler_poetry);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(new PoetryAdapter(poems));
    }
}
