/*
 * Lists the audio files that MediaLoader finds in a RecyclerView, and a tapped row opens in
 * EditActivity through the "path" extra that EditActivity reads. The adapter starts empty with an
 * empty-state layout. It is filled only when the storage permission request reports that every
 * asked permission was granted; otherwise the list stays empty.
 */
package com.telrovik.editing.diy.activity

import android.Manifest
import android.content.Intent

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.telrovik.editing.diy.R
import com.telrovik.editing.diy.adapter.MediaInfoAdapter
import com.telrovik.editing.diy.base.BaseActivity
import com.telrovik.editing.diy.support.MediaLoader

import f.e.a.d_2
import f.e.a.j_2

/**
 * Lists every audio file on the device; a row opens it in EditActivity.
 */
class SelectaudioActivity : BaseActivity() {
    /**
     * Created with an empty list at construction, so the RecyclerView can take it before any data
     * arrives.
     */
    private val adapter = MediaInfoAdapter(ArrayList())

    override fun getLayoutId(): Int {
        return R.layout.activity_selectaudio
    }

    override fun initData() {
        val topBar = findViewById<QMUITopBarLayout>(R.id.topBar)
        topBar.setTitle(R.string.select_audio)
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        val list = findViewById<RecyclerView>(R.id.recyclerView)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
        adapter.setEmptyView(R.layout.emptyview)
        adapter.setOnItemClickListener { _, _, position ->
            startActivity(Intent(this, EditActivity::class.java).putExtra("path", adapter.getItem(position).path))
        }
        val request = j_2.m(this)
        request.g(Manifest.permission.MANAGE_EXTERNAL_STORAGE)
        request.h(object : d_2 {
            override fun a(permissions: MutableList<String>, all: Boolean) {
                // Loading waits for every asked permission; when all is false nothing loads and
                // the empty view stays.
                if (all) {
                    MediaLoader.loadAudios(this@SelectaudioActivity) { adapter.setList(it) }
                }
            }

            // Empty body, so this path leaves the list untouched.
            override fun b(permissions: MutableList<String>, never: Boolean) {
            }
        })
    }
}
