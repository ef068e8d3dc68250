/*
 * Lets the user pick media of one kind from a four-column grid and returns the selection to the
 * caller. initData reads the PickerMediaParameter extra, or a default one, to set the title noun,
 * the adapter's max and any preselected items, then requests MANAGE_EXTERNAL_STORAGE. When that is
 * granted, loadMediaByType fills the adapter through MediaLoader and updateEmptyView switches
 * between the grid and the empty view. When it is denied, the empty view offers a button that
 * calls j_2.l, and turnSystemPermissionBack reloads once j_2.d reports the permission. Confirming
 * checks the selection against the non-empty and min rules before setResult and finish.
 */
package com.telrovik.editing.diy.activity

import android.Manifest
import android.content.Intent
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.qmuiteam.qmui.widget.QMUIEmptyView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.telrovik.editing.diy.R
import com.telrovik.editing.diy.ViewIds
import com.telrovik.editing.diy.adapter.PickerMediaAdapter
import com.telrovik.editing.diy.base.BaseActivity
import com.telrovik.editing.diy.entity.MediaModel
import com.telrovik.editing.diy.entity.PickerMediaParameter
import com.telrovik.editing.diy.support.MediaLoader

import f.e.a.d_2
import f.e.a.j_2

class PickerMediaActivity : BaseActivity() {
    private lateinit var adapter: PickerMediaAdapter
    private lateinit var pickerMediaParameter: PickerMediaParameter
    /**
     * The type noun, reused in the top bar title, the limit and minimum warnings, the empty view
     * and the permission text.
     */
    private lateinit var title: String

    override fun getLayoutId(): Int {
        return R.layout.activity_picker_media
    }

    override fun initData() {
        findViewById<QMUITopBarLayout>(ViewIds.topBar).addLeftBackImageButton()
            .setOnClickListener {
                finish()
            }
        findViewById<QMUITopBarLayout>(ViewIds.topBar)
            .addRightTextButton(
                "确定",
                R.id.top_bar_right_text
            )
            .setOnClickListener {
                onConfirmSelection()
            }
        pickerMediaParameter =
            intent.getParcelableExtra(PickerMediaParameter.PICKER_MEDIA) ?: PickerMediaParameter()
        // Any type other than picture or video is treated as audio, matching the branch in
        // loadMediaByType.
        title = when (pickerMediaParameter.type) {
            PickerMediaParameter.TYPE_PICTURE -> "图片"
            PickerMediaParameter.TYPE_VIDEO -> "视频"
            else -> "音频"
        }

        findViewById<QMUITopBarLayout>(ViewIds.topBar)
            .setTitle("选择$title")

        val selectedItems: ArrayList<MediaModel>? =
            intent.getParcelableArrayListExtra(PickerMediaParameter.PICKER_MEDIA_DATA)
        // A null or empty preselection list uses the two-argument constructor; otherwise the list
        // is passed on so those items start as selected.
        adapter = if (selectedItems.isNullOrEmpty()) {
            PickerMediaAdapter(ArrayList(), pickerMediaParameter.max)
        } else {
            PickerMediaAdapter(ArrayList(), pickerMediaParameter.max, selectedItems)
        }

        // Unit is 张 for pictures and 个 otherwise; for example, max 9 with pictures gives "最多9张图片".
        adapter.setLimitListener {
            val unit = if (pickerMediaParameter.type == PickerMediaParameter.TYPE_PICTURE) "张" else "个"
            showTimedWarning(
                findViewById<QMUITopBarLayout>(ViewIds.topBar),
                "最多${pickerMediaParameter.max}${unit}$title"
            )
        }

        findViewById<RecyclerView>(ViewIds.recyclerView).layoutManager =
            GridLayoutManager(this, 4)
        // The cast below needs the RecyclerView's item animator to be a SimpleItemAnimator;
        // turning off change animations makes changed items redraw in place without the
        // cross-fade.
        findViewById<RecyclerView>(ViewIds.recyclerView).adapter = adapter
        (findViewById<RecyclerView>(ViewIds.recyclerView).itemAnimator as SimpleItemAnimator).setSupportsChangeAnimations(
            false
        )

        val request = j_2.m(this)
        request.g(Manifest.permission.MANAGE_EXTERNAL_STORAGE)
        // A not-all-granted result from a and any call to b both lead to the same denied empty
        // view.
        request.h(object : d_2 {
            override fun a(permissions: MutableList<String>, allGranted: Boolean) {
                if (allGranted) {
                    loadMediaByType()
                } else {
                    showPermissionDenied()
                }
            }

            override fun b(permissions: MutableList<String>, never: Boolean) {
                showPermissionDenied()
            }
        })
    }

    private fun onConfirmSelection() {
        // The empty check runs before the minimum check, so no selection always shows "请选择…" even
        // when min is larger; for example, min 3 with 2 selected shows "最少3张图片".
        if (adapter.getSelectedItems().isEmpty()) {
            showTimedWarning(
                findViewById(ViewIds.topBar),
                "请选择$title"
            )
            return
        }

        if (adapter.getSelectedItems().size < pickerMediaParameter.min) {
            val unit = if (pickerMediaParameter.type == PickerMediaParameter.TYPE_PICTURE) "张" else "个"
            showTimedWarning(
                findViewById(ViewIds.topBar),
                "最少${pickerMediaParameter.min}${unit}$title"
            )
            return
        }

        val intent = Intent()
        // The result reuses the key of the incoming parameter, PICKER_MEDIA, and carries the
        // selected items under result code RESULT_OK (1000).
        intent.putExtra(PickerMediaParameter.PICKER_MEDIA, adapter.getSelectedItems())
        setResult(PickerMediaParameter.RESULT_OK, intent)
        finish()
    }

    private fun showPermissionDenied() {
        findViewById<QMUIEmptyView>(ViewIds.emptyView)
            .show(
                false,
                "未授予访问存储权限，无法访问本地$title！",
                "",
                "去授权"
            ) {
                // The button on the denied view calls j_2.l for the storage permission;
                // turnSystemPermissionBack handles the return from it.
                j_2.l(this@PickerMediaActivity, Manifest.permission.MANAGE_EXTERNAL_STORAGE)
            }
    }

    /**
     * 根据类型加载媒体
     */
    private fun loadMediaByType() {
        // Each loader passes its result list to adapter.setList and then refreshes the empty view,
        // so all three types share one display path.
        when (pickerMediaParameter.type) {
            PickerMediaParameter.TYPE_PICTURE -> loadImageMedia()
            PickerMediaParameter.TYPE_VIDEO -> loadVideoMedia()
            else -> loadAudioMedia()
        }
    }

    /**
     * 音频类
     */
    private fun loadAudioMedia() {
        MediaLoader.loadAudios(this) {
            adapter.setList(it)
            updateEmptyView()
        }
    }

    /**
     * 图片类
     */
    private fun loadImageMedia() {
        MediaLoader.loadImages(this) {
            adapter.setList(it)
            updateEmptyView()
        }
    }

    /**
     * 视频类
     */
    private fun loadVideoMedia() {
        MediaLoader.loadVideos(this) {
            adapter.setList(it)
            updateEmptyView()
        }
    }


    /**
     * 统一更新空视图
     */
    private fun updateEmptyView() {
        // Only the non-empty branch sets the grid to VISIBLE; the empty branch leaves the grid's
        // visibility as it was.
        if (adapter.itemCount > 0) {
            findViewById<QMUIEmptyView>(ViewIds.emptyView).hide()
            findViewById<RecyclerView>(ViewIds.recyclerView).visibility = View.VISIBLE
        } else {
            findViewById<QMUIEmptyView>(ViewIds.emptyView)
                .show(false, "暂无$title", null, null, null)
        }
    }

    override fun turnSystemPermissionBack() {
        super.turnSystemPermissionBack()
        // The loading state shown here is replaced by updateEmptyView once the loader's callback
        // runs; if j_2.d returns false, the denied view stays.
        if (j_2.d(this, Manifest.permission.MANAGE_EXTERNAL_STORAGE)) {
            findViewById<QMUIEmptyView>(ViewIds.emptyView)
                .show(
                    true,
                    "正在加载...",
                    null,
                    null,
                    null
                )
            loadMediaByType()
        }
    }
}
