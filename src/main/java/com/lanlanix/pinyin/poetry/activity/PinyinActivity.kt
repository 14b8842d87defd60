/*
 * Shows one category of pinyin entries in a 4-column grid and plays the sounds of a tapped entry
 * from asset MP3 files. The "paramsTitle" extra chooses the category. A tap resets index and fills
 * syllables from the item's comma-separated pinyins. playSyllable then makes a fresh MediaPlayer
 * for each syllable and chains to the next one on completion. When the last syllable ends, the
 * highlight is cleared. The single player is released before every new syllable and in onPause.
 */
package com.lanlanix.pinyin.poetry.activity

import android.content.Context
import android.media.MediaPlayer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.lanlanix.pinyin.poetry.App
import com.lanlanix.pinyin.poetry.R
import com.lanlanix.pinyin.poetry.ViewIds
import com.lanlanix.pinyin.poetry.base.AdActivity
import com.lanlanix.pinyin.poetry.data.PinyinData
import com.lanlanix.pinyin.poetry.entity.PinyinModel
import com.lanlanix.pinyin.poetry.ui.PinyinAdapter
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import org.jetbrains.anko.startActivity
import java.util.ArrayList

class PinyinActivity : AdActivity() {

    /**
     * Syllables of the most recently tapped item; index points at the one now playing.
     */
    private val syllables = ArrayList<String>()
    private var player: MediaPlayer? = null
    private var index = 0
    private var adapter: PinyinAdapter? = null

    companion object {
        /**
         * A null context does nothing because of the safe call.
         */
        fun start(context: Context?, title: String) {
            context?.startActivity<PinyinActivity>("paramsTitle" to title)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_pinyin
    }

    private fun loadPinyinList(title: String?): ArrayList<PinyinModel> {
        return when (title) {
            "整体认读" -> {
                PinyinData.getWholeSyllables()
            }
            "韵　母" -> {
                PinyinData.getFinals()
            }
            else -> {
                PinyinData.getInitials()
            }
        }
    }

    override fun initData() {

        val title = intent.getStringExtra("paramsTitle")

        findViewById<QMUITopBarLayout>(ViewIds.top_bar).setTitle(title).apply {
            setTextSize(QMUIDisplayHelper.dpToPx(24))
            setTypeface(App.getContext().titleFont)
        }
        findViewById<QMUITopBarLayout>(ViewIds.top_bar).addLeftBackImageButton().setOnClickListener {
            finish()
        }

        adapter = PinyinAdapter(loadPinyinList(title)).apply {
            setOnItemClickListener { _, _, position ->
                index = 0
                syllables.clear()
                // For example, pinyins "ba,pa" become ["ba", "pa"].
                syllables.addAll((getItem(position) as PinyinModel).pinyins.split(","))
                playSyllable(position)
            }
        }
        val recyclerView = findViewById<RecyclerView>(ViewIds.recycler_pinyin)
        recyclerView.layoutManager = GridLayoutManager(this, 4)
        recyclerView.adapter = adapter
        (recyclerView.itemAnimator as SimpleItemAnimator).setSupportsChangeAnimations(false)

        showInterstitial()
        showBanner(findViewById(ViewIds.banner_container))
    }

    private fun playSyllable(position: Int) {
        try {
            // Stops any earlier sound, including a chain from a previous tap, so two players never
            // overlap.
            releasePlayer()
            player = MediaPlayer()

            // The name is case-sensitive, so the asset must end in ".MP3", for example
            // "pinyin/ba.MP3".
            val fileName = "pinyin/${syllables[index]}.MP3"
            println("play: $fileName")

            val assetFileDescriptor = assets.openFd(fileName)

            player?.setDataSource(assetFileDescriptor.fileDescriptor, assetFileDescriptor.startOffset, assetFileDescriptor.declaredLength)
            // The player has already taken the descriptor's range, so it can be closed here.
            assetFileDescriptor.close()
            player?.setOnPreparedListener {
                adapter?.selectPosition(position)
            }
            // With ["ba", "pa"], ba plays, index becomes 1 and pa plays; index then becomes 2,
            // which equals the size, so the highlight is cleared with -1.
            player?.setOnCompletionListener {
                index++
                if (index < syllables.size) {
                    playSyllable(position)
                } else {
                    adapter?.selectPosition(-1)
                }
            }
            player?.isLooping = false
            player?.prepare()
            player?.start()
        } catch (e: Exception) {
            // A missing asset or a player error ends the chain here without clearing the
            // highlight.
            e.printStackTrace()
        }
    }

    /**
     * Setting player to null makes later safe calls no-ops, so calling this twice is harmless.
     */
    private fun releasePlayer() {
        player?.stop()
        player?.reset()
        player?.release()
        player = null
    }

    override fun onPause() {
        super.onPause()
        // Leaving the screen silences playback and ends the chain, since no completion event
        // follows a release.
        releasePlayer()
    }

}
