/*
 * Shows pinyin syllable groups as a horizontal strip of titles above a four-column grid, and plays
 * a bundled MP3 when a syllable is tapped. initData reads the titles from the intent and shows a
 * blocking dialog, then loads the groups on a background thread. LoadDataRunnable posts
 * BindDataRunnable to the UI thread, which builds both adapters; 500 ms later ShowListRunnable
 * closes the dialog and shows the grid. A single MediaPlayer field is released before each new
 * playback, on a title change and in onPause. Titles and groups are matched by index.
 */
package com.lanlanix.pinyin.poetry.activity

import android.content.Context
import android.media.MediaPlayer
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.lanlanix.pinyin.poetry.App
import com.lanlanix.pinyin.poetry.R
import com.lanlanix.pinyin.poetry.ViewIds
import com.lanlanix.pinyin.poetry.base.AdActivity
import com.lanlanix.pinyin.poetry.ui.SpellingChildAdapter
import com.lanlanix.pinyin.poetry.ui.SpellingTitleAdapter
import com.lanlanix.pinyin.poetry.data.PinyinData
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import org.jetbrains.anko.startActivity
import java.util.ArrayList

class SpellingChildActivity : AdActivity() {
    private lateinit var titleAdapter: SpellingTitleAdapter
    /**
     * Stays null until the background load has finished and setupLists runs.
     */
    private var wordAdapter: SpellingChildAdapter? = null
    /**
     * Holds the current playback, or null once releasePlayer has run.
     */
    private var player: MediaPlayer? = null

    private fun setupLists(titles: ArrayList<String>, pinyinLists: ArrayList<ArrayList<String>>) {
        titleAdapter = SpellingTitleAdapter(titles)
        titleAdapter.setOnItemClickListener { _, _, position ->
            if (titleAdapter.selectPosition(position)) {
                releasePlayer()
                wordAdapter?.selectPosition(-1)
                wordAdapter?.setNewInstance(pinyinLists[position])
            }
        }
        findViewById<RecyclerView>(ViewIds.recyclerSpellingChildTitle).layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        findViewById<RecyclerView>(ViewIds.recyclerSpellingChildTitle).adapter = titleAdapter
        (findViewById<RecyclerView>(ViewIds.recyclerSpellingChildTitle).itemAnimator as SimpleItemAnimator)
            .supportsChangeAnimations = false


        // The grid opens on the first group, so pinyinLists must hold at least one entry.
        wordAdapter = SpellingChildAdapter(pinyinLists[0])
        wordAdapter?.setOnItemClickListener { _, _, position ->
            try {
                releasePlayer()
                player = MediaPlayer()
                // The path uses the selected title's group and the tapped cell, so a syllable "ba"
                // gives "pinyin/ba.MP3".
                val audioFile =
                    "pinyin/" + pinyinLists[titleAdapter.selectedPosition][position] + ".MP3"
                println("play: $audioFile")

                val afd = assets.openFd(audioFile)
                player?.setDataSource(afd.fileDescriptor, afd.startOffset, afd.declaredLength)
                afd.close()
                // A cell is highlighted only once its audio is prepared, and the completion
                // listener clears the highlight.
                player?.setOnPreparedListener {
                    wordAdapter?.selectPosition(position)
                }
                player?.setOnCompletionListener {
                    wordAdapter?.selectPosition(-1)
                }
                player?.isLooping = false
                player?.prepare()
                player?.start()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        findViewById<RecyclerView>(ViewIds.recyclerSpellingChild).layoutManager = GridLayoutManager(this, 4)
        findViewById<RecyclerView>(ViewIds.recyclerSpellingChild).adapter = wordAdapter
        (findViewById<RecyclerView>(ViewIds.recyclerSpellingChild).itemAnimator as SimpleItemAnimator)
            .supportsChangeAnimations = false
    }

    /**
     * Setting the field to null makes later calls no-ops, so this can run when nothing is playing.
     */
    private fun releasePlayer() {
        player?.stop()
        player?.reset()
        player?.release()
        player = null
    }

    override fun getLayoutId(): Int = R.layout.activity_spelling_child

    override fun initData() {
        findViewById<QMUITopBarLayout>(ViewIds.topBar).setTitle("拼　读").apply {
            setTextSize(QMUIDisplayHelper.dpToPx(24))
            setTypeface(App.getContext().titleFont)
        }
        findViewById<QMUITopBarLayout>(ViewIds.topBar).addLeftBackImageButton().setOnClickListener {
            finish()
        }

        val titles = intent.getStringArrayListExtra("paramsStrings")
        // A missing or empty title list closes the screen before any loading starts.
        if (titles.isNullOrEmpty()) {
            finish()
            return
        }
        // The dialog stays up until ShowListRunnable dismisses it.
        showUncancelableDialog("加载中...")
        Thread(LoadDataRunnable(titles)).start()
        showBanner(findViewById<FrameLayout>(ViewIds.adContainer))
        showInterstitial()
    }

    override fun onPause() {
        super.onPause()
        // Releasing here stops audio when the screen leaves the foreground.
        releasePlayer()
    }

    private inner class LoadDataRunnable(private val titles: ArrayList<String>) : Runnable {
        /**
         * Runs off the UI thread and only picks the data; all view work is posted back through
         * runOnUiThread.
         */
        override fun run() {
            // The first title's initial picks the syllable groups; anything else uses the default set
            val pinyinLists = when (titles[0]) {
                "b" -> PinyinData.spellingsB()
                "d" -> PinyinData.spellingsD()
                "g" -> PinyinData.spellingsG()
                "j" -> PinyinData.spellingsJ()
                "r" -> PinyinData.spellingsR()
                "z" -> PinyinData.spellingsZ()
                else -> PinyinData.defaultSpellings()
            }
            runOnUiThread(BindDataRunnable(pinyinLists))
        }

        private inner class BindDataRunnable(private val pinyinLists: ArrayList<ArrayList<String>>) :
            Runnable {
            override fun run() {
                setupLists(titles, pinyinLists)
                // The delay keeps the loading dialog up for 500 ms after the adapters are bound,
                // and only then is the grid shown.
                findViewById<RecyclerView>(ViewIds.recyclerSpellingChild).postDelayed(ShowListRunnable(), 500)
            }

            private inner class ShowListRunnable : Runnable {
                override fun run() {
                    dismissDialog()
                    findViewById<RecyclerView>(ViewIds.recyclerSpellingChild).visibility = View.VISIBLE
                }

            }
        }
    }

    companion object {
        /**
         * Does nothing if the context is null. The list is passed under the same key that initData
         * reads.
         */
        fun start(activity: Context?, strings: ArrayList<String>) {
            activity?.startActivity<SpellingChildActivity>("paramsStrings" to strings)
        }
    }
}
