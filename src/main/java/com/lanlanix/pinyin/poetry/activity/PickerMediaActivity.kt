/*
 * Lets the user pick media of one kind from a 4-column grid and returns the chosen items to the
 * caller as the "pickerMedia" extra with RESULT_OK. The "type" extra chooses images (1), videos
 * (2) or audio (anything else). initData reads the type, max and min extras and builds the adapter
 * with the max count. It loads media only when the callback passed to h reports allGranted;
 * otherwise it shows a message with a button instead. Each loader replaces the adapter's data and
 * then refreshes the empty view, and onSystemPermissionBack retries the load once i_2.d returns
 * true.
 */
package com.lanlanix.pinyin.poetry.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.lanlanix.pinyin.poetry.R
import com.lanlanix.pinyin.poetry.ViewIds
import com.lanlanix.pinyin.poetry.data.MediaUtils
import com.lanlanix.pinyin.poetry.entity.MediaModel
import com.lanlanix.pinyin.poetry.media.BaseActivity
import com.lanlanix.pinyin.poetry.ui.MediaPickerAdapter
import com.qmuiteam.qmui.widget.QMUIEmptyView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import d.c.a.c_2
import d.c.a.i_2
import java.util.ArrayList

class PickerMediaActivity : BaseActivity() {

    /**
     * Created in initData; every other method assumes initData has run, since touching a lateinit
     * property before that throws.
     */
    private lateinit var adapter: MediaPickerAdapter
    /**
     * 1 means images, 2 videos, any other value audio; stays 1 when the caller sends no "type"
     * extra.
     */
    private var mediaType = 1
    /**
     * Handed to the adapter at construction, which reports through OnLimitListener when a
     * selection would pass it.
     */
    private var maxCount = 1
    /**
     * Checked only in confirmSelection, never while items are being tapped.
     */
    private var minCount = 1
    /**
     * Noun derived from mediaType, reused in the top bar title and in every tip and empty-view
     * message.
     */
    private lateinit var title: String

    /**
     * Reads itemCount, so it must run after the adapter receives its new list.
     */
    private fun updateEmptyState() {
        if (adapter.itemCount > 0) {
            findViewById<QMUIEmptyView>(ViewIds.empty_view).hide()
            findViewById<RecyclerView>(ViewIds.recycler_picker_media).visibility = View.VISIBLE
        } else {
            findViewById<QMUIEmptyView>(ViewIds.empty_view).show(false, "暂无$title", null, null, null)
        }
    }

    /**
     * The three loaders differ only in the MediaUtils call; each replaces the whole list rather
     * than appending to it.
     */
    private fun loadAudios() {
        MediaUtils.loadAudios(this, object : MediaUtils.MediaLoadCallback {
            override fun onLoaded(list: ArrayList<MediaModel>) {
                adapter.setNewInstance(list)
                updateEmptyState()
            }
        })
    }

    private fun loadImages() {
        MediaUtils.loadImages(this, object : MediaUtils.MediaLoadCallback {
            override fun onLoaded(list: ArrayList<MediaModel>) {
                adapter.setNewInstance(list)
                updateEmptyState()
            }
        })
    }

    private fun loadVideos() {
        MediaUtils.loadVideos(this, object : MediaUtils.MediaLoadCallback {
            override fun onLoaded(list: ArrayList<MediaModel>) {
                adapter.setNewInstance(list)
                updateEmptyState()
            }
        })
    }

    /**
     * An empty selection is checked first so that it gets its own message even when minCount is 1.
     * For example, with min 3 and 2 images chosen, the tip reads "最少3张图片".
     */
    private fun confirmSelection() {
        when {
            adapter.selectedMedia.isEmpty() -> {
                showErrorTip(findViewById<QMUITopBarLayout>(ViewIds.top_bar), "请选择$title")
            }
            adapter.selectedMedia.size < minCount -> {
                // "张" is the counting word for images; videos and audio use "个".
                val label = if (mediaType == 1) "张" else "个"
                showErrorTip(findViewById<QMUITopBarLayout>(ViewIds.top_bar), "最少$minCount$label$title")
            }
            else -> {
                val data = Intent()
                // The caller reads the selection under this key after receiving RESULT_OK.
                data.putExtra("pickerMedia", adapter.selectedMedia)
                setResult(Activity.RESULT_OK, data)
                finish()
            }
        }
    }

    private fun showPermissionDenied() {
        // The button passes the same permission string used in initData to i_2.l.
        findViewById<QMUIEmptyView>(ViewIds.empty_view).show(false, "未授予访问存储权限，无法访问本地${title}！", "", "去授权") {
            i_2.l(this, "android.permission.MANAGE_EXTERNAL_STORAGE")
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_picker_media
    }

    override fun initData() {

        findViewById<QMUITopBarLayout>(ViewIds.top_bar).addLeftBackImageButton().setOnClickListener {
            finish()
        }
        findViewById<QMUITopBarLayout>(ViewIds.top_bar).addRightTextButton("确定", R.id.top_bar_right_text).setOnClickListener {
            confirmSelection()
        }

        // Must be read before title is computed, since title depends on it.
        mediaType = intent.getIntExtra("type", mediaType)

        title = when (mediaType) {
            2 -> "视频"
            1 -> "图片"
            else -> "音频"
        }

        findViewById<QMUITopBarLayout>(ViewIds.top_bar).setTitle("选择$title")

        // Both extras are read before the adapter is built, because maxCount is passed only at
        // construction and a later change would not reach the adapter.
        maxCount = intent.getIntExtra("max", maxCount)
        minCount = intent.getIntExtra("min", minCount)

        adapter = MediaPickerAdapter(ArrayList(), maxCount)
        adapter.setOnLimitListener(object : MediaPickerAdapter.OnLimitListener {
            override fun onLimitReached() {
                // For example, with max 9 images the tip reads "最多9张图片".
                val label = if (mediaType == 1) "张" else "个"
                showErrorTip(findViewById<QMUITopBarLayout>(ViewIds.top_bar), "最多$maxCount$label$title")
            }
        })
        val recyclerView = findViewById<RecyclerView>(ViewIds.recycler_picker_media)
        // Four items per row.
        recyclerView.layoutManager = GridLayoutManager(this, 4)
        recyclerView.adapter = adapter
        (recyclerView.itemAnimator as SimpleItemAnimator).setSupportsChangeAnimations(false)

        // Nothing is loaded until the callback below fires, so the grid stays empty until then.
        val permissions = i_2.m(this)
        permissions.g("android.permission.MANAGE_EXTERNAL_STORAGE")
        permissions.h(object : c_2 {
                override fun b(list: List<String>, never: Boolean) {
                    showPermissionDenied()
                }

                // Media loads only when allGranted is true; a partial grant shows the same denied
                // message as the other callback.
                override fun a(list: List<String>, allGranted: Boolean) {
                    if (allGranted) {
                        when (mediaType) {
                            1 -> loadImages()
                            2 -> loadVideos()
                            else -> loadAudios()
                        }
                    } else {
                        showPermissionDenied()
                    }
                }
            })
    }

    /**
     * Rechecks the permission after returning from system settings.
     */
    override fun onSystemPermissionBack() {
        super.onSystemPermissionBack()
        // Loading text replaces the denied message until the loader's callback calls
        // updateEmptyState; if the check is false, the denied message stays.
        if (i_2.d(this, "android.permission.MANAGE_EXTERNAL_STORAGE")) {
            this.findViewById<QMUIEmptyView>(ViewIds.empty_view).show(true, "正在加载...", null, null, null)
            when (mediaType) {
                1 -> loadImages()
                2 -> loadVideos()
                else -> loadAudios()
            }
        }
    }
}
