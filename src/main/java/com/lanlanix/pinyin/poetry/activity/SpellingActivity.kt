package com.lanlanix.pinyin.poetry.activity

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lanlanix.pinyin.poetry.App
import com.lanlanix.pinyin.poetry.R
import com.lanlanix.pinyin.poetry.ViewIds
import com.lanlanix.pinyin.poetry.base.AdActivity
import com.lanlanix.pinyin.poetry.ui.SpellingAdapter
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import java.util.ArrayList

class SpellingActivity : AdActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_spelling
    }

    override fun initData() {

        findViewById<QMUITopBarLayout>(ViewIds.top_bar).setTitle("拼　读").apply {
            setTextSize(QMUIDisplayHelper.dpToPx(24))
            setTypeface(App.getContext().titleFont)
        }
        findViewById<QMUITopBarLayout>(ViewIds.top_bar).addLeftBackImageButton().setOnClickListener {
            finish()
        }

        // Built without data, so the adapter must supply its own items.
        val adapter = SpellingAdapter().apply {
            setOnItemClickListener { _, _, position ->
                SpellingChildActivity.start(this@SpellingActivity, ArrayList<String>().apply {
                    // Items must be CharSequence or the cast throws; "b a ba", for example,
                    // becomes ["b", "a", "ba"].
                    addAll((getItem(position) as CharSequence).split(" "))
                })
            }
        }
        val recyclerView = findViewById<RecyclerView>(ViewIds.recycler_spelling)
        // A single column, unlike the grids in the other pickers.
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter

        showInterstitial()
        showBanner(findViewById(ViewIds.banner_container))
    }

}
