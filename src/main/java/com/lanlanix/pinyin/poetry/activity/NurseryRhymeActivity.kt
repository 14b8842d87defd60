/*
 * Plays the nursery rhyme videos of one category, chosen by the "position" intent extra, in a
 * VideoView. It has a title picker dialog, previous and next buttons that wrap around, a seek bar,
 * and a tap on the video that toggles between portrait and landscape. loadCurrentVideo shows the
 * spinner and sets the path. The prepared listener takes the visible spinner as the sign of a new
 * video, sizes the frame through adjustVideoLayout, starts playback and starts the ProgressHandler
 * tick loop. currentPlayPosition indexes videos, seeking stops the tick from moving the bar, and
 * videoWidth/videoHeight carry the fitted size to onConfigurationChanged.
 */
package com.lanlanix.pinyin.poetry.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import android.widget.VideoView

import com.lanlanix.pinyin.poetry.App
import com.lanlanix.pinyin.poetry.R
import com.lanlanix.pinyin.poetry.base.AdActivity
import com.lanlanix.pinyin.poetry.data.NurseryRhymeData
import com.lanlanix.pinyin.poetry.data.formatTime
import com.lanlanix.pinyin.poetry.entity.NurseryRhymeModel
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.layout.QMUIFrameLayout
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUIDialogMenuItemView
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.util.QMUIDisplayHelper

class NurseryRhymeActivity : AdActivity() {

    /**
     * The category's list, filled once in initData; every handler indexes it with
     * currentPlayPosition, which must stay between 0 and size - 1.
     */
    private lateinit var videos: ArrayList<NurseryRhymeModel>
    private lateinit var menuDialog: MenuDialogBuilder
    private var currentPlayPosition = 0
    /**
     * True only while the user's finger is on the seek bar, so the tick loop does not pull the
     * thumb away mid-drag.
     */
    private var seeking = false
    private val progressHandler = ProgressHandler()
    /**
     * Fitted frame size written by adjustVideoLayout; the 500 values apply only until the first
     * video is prepared, and onConfigurationChanged reuses them when returning to portrait.
     */
    private var videoWidth = 500
    private var videoHeight = 500
    /**
     * Container size captured once; zero means it has not been measured yet.
     */
    private var spaceWidth = 0
    private var spaceHeight = 0

    // Refreshes the seek bar and elapsed time every 50 ms while the video is playing.
    private inner class ProgressHandler : Handler(Looper.getMainLooper()) {
        /**
         * Each handled tick reposts this runnable while the video plays, so the loop keeps itself
         * going and stops by itself once playback pauses or ends.
         */
        private val tickRunnable = Runnable { sendTick() }

        fun sendTick() {
            sendEmptyMessage(0)
        }

        @SuppressLint("SetTextI18n")
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // When the view is no longer playing, whether it was paused, ended or stopped by
            // onPause, the loop ends here and the button goes back to the play icon.
            val videoView = findViewById<VideoView>(R.id.video_view)
            if (videoView.isPlaying) {
                if (!seeking) {
                    // Both values are in milliseconds, because the prepared listener set max to
                    // the duration.
                    findViewById<SeekBar>(R.id.sb_video).progress =
                        videoView.currentPosition
                    findViewById<TextView>(R.id.tv_time1).text =
                        findViewById<SeekBar>(R.id.sb_video).progress.formatTime()
                }
                postDelayed(tickRunnable, 50)
            } else {
                findViewById<QMUIAlphaImageButton>(R.id.playButton)
                    .setImageResource(R.mipmap.ic_video_play)
            }
        }
    }

    /**
     * Builds a QMUI menu with one text row per video, added in list order, so the index the
     * listener receives equals the index in videos.
     */
    inner class MenuDialogBuilder : QMUIDialog.MenuBaseDialogBuilder<MenuDialogBuilder>(
        this@NurseryRhymeActivity) {
        fun addItems(
            items: ArrayList<NurseryRhymeModel>,
            listener: DialogInterface.OnClickListener
        ): MenuDialogBuilder {
            items.forEach { menuItem -> addMenuItem(menuItem, listener) }
            return this
        }

        /**
         * Draws a menu row as plain text showing the model's title.
         */
        inner class MenuItemFactory(private val model: NurseryRhymeModel) : QMUIDialog.MenuBaseDialogBuilder.ItemViewFactory {
            override fun createItemView(context: Context): QMUIDialogMenuItemView {
                return QMUIDialogMenuItemView.TextItemView(context, model.title)
            }
        }

        private fun addMenuItem(
            model: NurseryRhymeModel, listener: DialogInterface.OnClickListener
        ): MenuDialogBuilder {
            addItem(MenuItemFactory(model), listener)
            return this
        }
    }

    /**
     * Maps category positions 0 to 5 to fixed top bar titles; any other position gives an empty
     * title.
     */
    private fun getCategoryTitle(position: Int): String {
        return when (position) {
            0 -> "睡前音乐"
            1 -> "语言启蒙"
            2 -> "生活认知"
            3 -> "三字经"
            4 -> "安全教育"
            5 -> "轻松社交"
            else -> ""
        }
    }

    private fun setupListeners() {
        // The dialog is built once from videos; a tapped row's index becomes currentPlayPosition
        // directly.
        menuDialog = MenuDialogBuilder()
            .addItems(videos, DialogInterface.OnClickListener { dialog, which ->
                dialog.dismiss()
                currentPlayPosition = which
                this@NurseryRhymeActivity.loadCurrentVideo()
            })
        findViewById<TextView>(R.id.tv_title).setOnClickListener {
            this@NurseryRhymeActivity.menuDialog.show()
        }
        // Only flips the requested orientation; onConfigurationChanged applies the container size
        // for the new orientation.
        findViewById<QMUIFrameLayout>(R.id.qfl_video).setOnClickListener {
            requestedOrientation = if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            } else {
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            }
        }
        // Runs after each setVideoPath, and again when the view prepares the same video anew on
        // returning to the screen. The seek bar's max is set to the duration in milliseconds,
        // which matches the unit of currentPosition used by the tick.
        findViewById<VideoView>(R.id.video_view).setOnPreparedListener { mediaPlayer ->
            // loadCurrentVideo's spinner still shows only for a newly loaded video.
            val newVideo = findViewById<ProgressBar>(R.id.pb_video).visibility == View.VISIBLE
            findViewById<ProgressBar>(R.id.pb_video).visibility = View.GONE
            findViewById<SeekBar>(R.id.sb_video).max = mediaPlayer.duration
            findViewById<TextView>(R.id.tv_time2).text = mediaPlayer.duration.formatTime()
            adjustVideoLayout(mediaPlayer.videoWidth, mediaPlayer.videoHeight)
            // Every newly prepared video starts from the beginning, whatever the seek bar showed
            // before; one prepared again stays paused where the bar left it.
            findViewById<VideoView>(R.id.video_view).seekTo(if (newVideo) 0 else findViewById<SeekBar>(R.id.sb_video).progress)
            if (newVideo) {
                findViewById<QMUIAlphaImageButton>(R.id.playButton).setImageResource(R.mipmap.ic_video_pause)
                findViewById<VideoView>(R.id.video_view).start()
                progressHandler.sendTick()
            }
        }
        // Reuses the next button's handler, so playback moves on to the following video and wraps
        // from the last to the first.
        findViewById<VideoView>(R.id.video_view).setOnCompletionListener {
            findViewById<QMUIAlphaImageButton>(R.id.nextButton).performClick()
        }
        findViewById<SeekBar>(R.id.sb_video).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener{
            override fun onProgressChanged(sbVideo: SeekBar?, progress: Int,
                                           fromUser: Boolean) {
                // Fires both for drags and for the tick's programmatic updates, so the elapsed
                // label follows both.
                findViewById<TextView>(R.id.tv_time1).text = progress.formatTime()
            }

            override fun onStartTrackingTouch(sbVideo: SeekBar?) {
                seeking = true
            }

            override fun onStopTrackingTouch(sbVideo: SeekBar?) {
                seeking = false
                // The video seeks only on release, so a drag does not seek on every step.
                findViewById<VideoView>(R.id.video_view).seekTo(findViewById<SeekBar>(R.id.sb_video).progress)
            }
        })
        // Wraps backwards: with 5 videos, index 0 goes to 4.
        findViewById<QMUIAlphaImageButton>(R.id.prevButton).setOnClickListener {
            currentPlayPosition--
            if (currentPlayPosition < 0) currentPlayPosition = this@NurseryRhymeActivity.videos.size - 1
            this@NurseryRhymeActivity.loadCurrentVideo()
        }
        findViewById<QMUIAlphaImageButton>(R.id.playButton).setOnClickListener {
            val videoView = findViewById<VideoView>(R.id.video_view)
            if (videoView.isPlaying) {
                findViewById<QMUIAlphaImageButton>(R.id.playButton).setImageResource(R.mipmap.ic_video_play)
                videoView.pause()
            } else {
                findViewById<QMUIAlphaImageButton>(R.id.playButton).setImageResource(R.mipmap.ic_video_pause)
                // Seeking to the bar first makes a position dragged while paused take effect on
                // resume.
                videoView.seekTo(findViewById<SeekBar>(R.id.sb_video).progress)
                videoView.start()
                progressHandler.sendTick()
            }
        }
        findViewById<QMUIAlphaImageButton>(R.id.nextButton).setOnClickListener {
            currentPlayPosition++
            if (currentPlayPosition == videos.size) currentPlayPosition = 0
            loadCurrentVideo()
        }
    }

    // Fits the video frame into the container while keeping the video's aspect ratio.
    private fun adjustVideoLayout(videoW: Int, videoH: Int) {
        // Example: a 1280x720 video has ratio 1.78; in a 1000x600 space (ratio 1.67) it is wider,
        // so the frame becomes 1000 wide and 1000 / 1.78 = 562 high.
        val realRatio = videoW.toFloat() / videoH
        // Uses the container's size as first measured (the layout's space, not a size fitted to an
        // earlier video), so it relies on layout having run before the first video is prepared.
        if (spaceWidth == 0) {
            spaceWidth = findViewById<FrameLayout>(R.id.qfl_video).width
            spaceHeight = findViewById<FrameLayout>(R.id.qfl_video).height
        }
        val desiredRatio = spaceWidth.toFloat() / spaceHeight
        if (realRatio > desiredRatio) {
            videoWidth = spaceWidth
            videoHeight = (spaceWidth / realRatio).toInt()
        } else {
            videoWidth = (spaceHeight * realRatio).toInt()
            videoHeight = spaceHeight
        }
        // In landscape the container keeps the whole screen; portrait applies the fitted size.
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) return
        // Reassigning the params object is what makes the view lay out again with the new size.
        val layoutParams = findViewById<FrameLayout>(R.id.qfl_video).layoutParams
        layoutParams.width = videoWidth
        layoutParams.height = videoHeight
        findViewById<FrameLayout>(R.id.qfl_video).layoutParams = layoutParams
    }

    /**
     * Pausing first lets the tick loop end at its next tick. The visible spinner is the flag the
     * prepared listener reads to treat the video as new.
     */
    private fun loadCurrentVideo() {
        findViewById<ProgressBar>(R.id.pb_video).visibility = View.VISIBLE
        if (findViewById<VideoView>(R.id.video_view).isPlaying) findViewById<VideoView>(R.id.video_view).pause()
        val nurseryRhymeModel = videos[currentPlayPosition]
        findViewById<TextView>(R.id.tv_title).text = nurseryRhymeModel.title
        findViewById<VideoView>(R.id.video_view).setVideoPath(nurseryRhymeModel.url)
        // Also resets the elapsed label through onProgressChanged, before the new duration is
        // known.
        findViewById<SeekBar>(R.id.sb_video).progress = 0
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_nursery_rhyme
    }

    override fun initData() {
        // The extra both selects the category's videos and picks the top bar title; it defaults to
        // category 0.
        val dataPosition = intent.getIntExtra("position", 0)
        videos = NurseryRhymeData.getVideos(dataPosition)
        findViewById<QMUITopBarLayout>(R.id.topBar).setTitle(
            this@NurseryRhymeActivity.getCategoryTitle(dataPosition)).apply {
            setTextSize(QMUIDisplayHelper.dpToPx(24))
            setTypeface(App.getContext().titleFont)
        }
        findViewById<QMUITopBarLayout>(R.id.topBar).addLeftBackImageButton().setOnClickListener { finish() }

        findViewById<TextView>(R.id.tv_title).typeface = App.getContext().titleFont

        findViewById<QMUIFrameLayout>(R.id.qfl_video).apply {
            setRadius(QMUIDisplayHelper.dpToPx(10))
            setBorderColor(Color.WHITE)
            setBorderWidth(QMUIDisplayHelper.dpToPx(10))
        }

        // Listeners go in before the first load, so the prepared callback exists when setVideoPath
        // runs.
        setupListeners()
        loadCurrentVideo()
        showInterstitial()
        showBanner(findViewById(R.id.contentFrame))
    }

    /**
     * Portrait restores the fitted size from the last adjustVideoLayout, with fixed dp margins,
     * and shows the status bar. Landscape hides it and sizes the container to the screen. Other
     * orientations leave the layout unchanged.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val layoutParams = findViewById<FrameLayout>(R.id.qfl_video).layoutParams as ViewGroup.MarginLayoutParams
        when (newConfig.orientation) {
            Configuration.ORIENTATION_PORTRAIT -> {
                window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                layoutParams.width = videoWidth
                layoutParams.height = videoHeight
                layoutParams.setMargins(QMUIDisplayHelper.dpToPx(20), QMUIDisplayHelper.dpToPx(190), QMUIDisplayHelper.dpToPx(20), 0)
            }
            Configuration.ORIENTATION_LANDSCAPE -> {
                window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                layoutParams.width = QMUIDisplayHelper.getScreenWidth(this)
                layoutParams.height = QMUIDisplayHelper.getScreenHeight(this)
                layoutParams.setMargins(0, 0, 0, 0)
            }
            else -> return
        }
        findViewById<FrameLayout>(R.id.qfl_video).layoutParams = layoutParams
    }

    override fun onPause() {
        super.onPause()
        // Once paused, the next tick sees the view not playing, stops the loop and shows the play
        // icon.
        if (findViewById<VideoView>(R.id.video_view).isPlaying) findViewById<VideoView>(R.id.video_view).pause()
    }

    override fun onResume() {
        super.onResume()
        // When not playing, seeking to the bar's position puts the view back on the frame where it
        // stopped, because the bar still holds that position.
        if (!findViewById<VideoView>(R.id.video_view).isPlaying) findViewById<VideoView>(R.id.video_view).seekTo(
            findViewById<SeekBar>(R.id.sb_video).progress)
    }

    /**
     * In landscape, back first returns to portrait; only a back press in portrait leaves the
     * screen.
     */
    override fun handleBackPress() {
        if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            super.handleBackPress()
        }
    }
}
