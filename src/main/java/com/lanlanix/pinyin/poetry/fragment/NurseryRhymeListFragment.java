/*
 * Shows the six nursery rhyme categories as a two-column grid. Tapping a tile opens
 * NurseryRhymeActivity with the tapped adapter position, so the first tile sends 0 and the last
 * sends 5.
 */
package com.lanlanix.pinyin.poetry.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanlanix.pinyin.poetry.R;
import com.lanlanix.pinyin.poetry.activity.NurseryRhymeActivity;
import com.lanlanix.pinyin.poetry.entity.Main3Model;
import com.lanlanix.pinyin.poetry.media.BaseFragment;
import com.lanlanix.pinyin.poetry.ui.DualIconAdapter;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 儿歌分类，顺序与 NurseryRhymeActivity 的 position 一致
 */
public class NurseryRhymeListFragment extends BaseFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_nursery_rhyme;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Six fixed entries, each pairing background i with icon i. Adding a category means adding
        // both resources at the next index.
        DualIconAdapter adapter = new DualIconAdapter(new ArrayList<>(Arrays.asList(
                new Main3Model(R.mipmap.nursery_bg_0, R.mipmap.nursery_icon_0),
                new Main3Model(R.mipmap.nursery_bg_1, R.mipmap.nursery_icon_1),
                new Main3Model(R.mipmap.nursery_bg_2, R.mipmap.nursery_icon_2),
                new Main3Model(R.mipmap.nursery_bg_3, R.mipmap.nursery_icon_3),
                new Main3Model(R.mipmap.nursery_bg_4, R.mipmap.nursery_icon_4),
                new Main3Model(R.mipmap.nursery_bg_5, R.mipmap.nursery_icon_5))));
        // The position is passed unchanged as the "position" extra. Reordering the entries above
        // changes which category each tile opens.
        adapter.setOnItemClickListener((a, v, position) ->
                startActivity(new Intent(activity, NurseryRhymeActivity.class).putExtra("position", position)));
        RecyclerView recyclerView = view.findViewById(R.id.recycler_nursery_rhyme);
        // Two columns, so the six tiles form three rows.
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 2));
        recyclerView.setAdapter(adapter);
    }
}
