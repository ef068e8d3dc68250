/*
 * Plays one audio file, named by the "path" extra, with a MediaPlayer prepared in initData,
 * alongside a play/pause button, a position readout and a list of speed labels. player stays null
 * when the file can't be prepared, and every control goes through player?.let, so the controls
 * then do nothing. updatePlaying refreshes the button text and restarts the ticker, which rewrites
 * the position text and reposts itself every 500 ms while playback runs. onDestroy releases the
 * player.
 */
package com.telrovik.editing.diy.activity

import android.media.MediaPlayer
import android.media.PlaybackParams
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.telrovik.editing.diy.R
import com.telrovik.editing.diy.adapter.TextListAdapter
import com.telrovik.editing.diy.base.BaseActivity
import com.telrovik.editing.diy.support.MediaUtils

import java.io.File

/**
 * Plays one audio file (extra "path"): play and pause, its position and duration, and a speed list.
 */
class EditActivity : BaseActivity() {
    private var player: MediaPlayer? = null
    /**
     * Reposts through the position view, so it runs on the main thread; after playback stops it
     * runs once more and then ends, leaving the final position on screen.
     */
    private val ticker = object : Runnable {
        override fun run() {
            showPosition()
            if (player?.isPlaying == true) {
                findViewById<TextView>(R.id.positionText).postDelayed(this, 500)
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_edit
    }

    override fun initData() {
        val path = intent.getStringExtra("path").orEmpty()
        val topBar = findViewById<QMUITopBarLayout>(R.id.topBar)
        topBar.setTitle(File(path).name)
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        // prepare() is synchronous, so duration and position are valid right after it; on any
        // failure the half-built player is released and never stored.
        val created = MediaPlayer()
        try {
            created.setDataSource(path)
            created.prepare()
            created.setOnCompletionListener { updatePlaying() }
            player = created
        } catch (e: Exception) {
            created.release()
            showTimedWarning(topBar, "无法播放该音频")
        }
        // Shows 00-style position and duration at once, before the user presses play; with no
        // player it leaves the text as it was.
        showPosition()
        findViewById<Button>(R.id.playButton).setOnClickListener {
            player?.let { if (it.isPlaying) it.pause() else it.start() }
            updatePlaying()
        }
        val speeds = TextListAdapter(MediaUtils.getPlaybackSpeeds())
        speeds.setOnItemClickListener { _, _, position ->
            player?.let {
                // A label such as "1.5x" loses its trailing x or X and becomes 1.5f; a label that
                // is not a number after trimming throws NumberFormatException.
                it.playbackParams = PlaybackParams().setSpeed(speeds.getItem(position).trimEnd('x', 'X').toFloat())
                // Choosing a speed also starts a paused player, and updatePlaying then shows Pause
                // and starts the ticker.
                if (!it.isPlaying) it.start()
            }
            updatePlaying()
        }
        val list = findViewById<RecyclerView>(R.id.speedList)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = speeds
    }

    private fun updatePlaying() {
        findViewById<Button>(R.id.playButton).setText(if (player?.isPlaying == true) R.string.pause else R.string.play)
        // Removing the pending ticker first keeps a single 500 ms chain however often play or a
        // speed is tapped.
        findViewById<TextView>(R.id.positionText).removeCallbacks(ticker)
        ticker.run()
    }

    private fun showPosition() {
        val p = player ?: return
        findViewById<TextView>(R.id.positionText).text =
            MediaUtils.formatMillis(p.currentPosition) + " / " + MediaUtils.formatMillis(p.duration)
    }

    override fun onDestroy() {
        player?.release()
        player = null
        super.onDestroy()
    }
}
