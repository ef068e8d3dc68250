/*
 * Runs a recording screen. The record button first asks for storage and audio permissions, and
 * once both are granted startRecording builds a timestamped .mp3 path under the app's record
 * directory, wraps it in a b recorder and starts it together with the AudioWaveView. Later presses
 * of the same button go to togglePause, which switches the recorder's w flag, the wave view's
 * pause state and the button icon. Saving, or leaving the screen while isRecord is set, ends the
 * recorder, passes saveFilePath to MediaLoader.scanMediaFile, posts a SoundRecordTurnEvent and
 * closes the activity. The three flags and saveFilePath are shared by these paths, and
 * stopRecording and releaseWaveView both blank the path.
 */
package com.telrovik.editing.diy.activity

import android.Manifest
import android.content.Context
import android.os.Handler
import android.os.Message
import android.util.DisplayMetrics
import android.view.WindowManager
import android.widget.Toast

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.telrovik.editing.diy.App
import com.telrovik.editing.diy.R
import com.telrovik.editing.diy.ViewIds
import com.telrovik.editing.diy.base.BaseActivity
import com.telrovik.editing.diy.entity.SoundRecordTurnEvent
import com.telrovik.editing.diy.support.FileUtils
import com.telrovik.editing.diy.support.MediaLoader
import com.shuyu.waveview.AudioWaveView

import f.b.a.b
import f.e.a.d_2
import f.e.a.j_2

import java.io.File
import java.io.IOException

import org.greenrobot.eventbus.EventBus

class LyActivity : BaseActivity() {
    /**
     * Set only after startRecording gets past x() and E() without an IOException; cleared by
     * stopRecording and saveAndFinish, and checked by the save button and onPause.
     */
    private var isRecord: Boolean = false
    /**
     * Set together with isRecord but never cleared here, so after one start every record press
     * goes to togglePause, which returns early once isRecord is false.
     */
    private var isStartRecord: Boolean = false
    /**
     * Only setWaveViewActive writes this, and it gates the waveManager.a() call in
     * releaseWaveView.
     */
    private var isWaveOn: Boolean = false
    private var recorder: b? = null
    private var waveManager: com.shuyu.waveview.a? = null
    /**
     * Null until the first start, then the .mp3 path, and "" after stopRecording or
     * releaseWaveView.
     */
    private var saveFilePath: String? = null
    override fun getLayoutId(): Int {
        return R.layout.activity_ly
    }

    fun dpToPx(context: Context, dp: Float): Int {
        // Adds 0.5 before truncating, so the result is rounded: at density 2.75, 1dp gives 2.75 +
        // 0.5 = 3.25, which becomes 3.
        return (dp * context.resources.displayMetrics.density + 0.5f).toInt()
    }

    /**
     * 获取屏幕宽度
     */
    fun getScreenWidth(context: Context): Int {
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val dm = DisplayMetrics()
        wm.defaultDisplay.getMetrics(dm)
        return dm.widthPixels
    }

    fun onWaveProgress(time: Int) {

    }

    fun onWaveFinished(playState: Int) {

    }


    override fun initData() {
        // The no-argument Handler binds to the looper of the calling thread, here the UI thread in
        // initData, and the messages are dispatched on their what value.
        waveManager = com.shuyu.waveview.a(mActivity, object : Handler() {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                when (msg.what) {
                    0 -> setWaveViewActive(false)
                    -28 -> releaseWaveView()
                    // The payload goes through toString().toInt(), so a non-numeric obj throws
                    // NumberFormatException.
                    1 -> onWaveProgress(msg.obj.toString().toInt())
                    2 -> onWaveFinished(msg.obj.toString().toInt())
                }
            }
        })
        findViewById<QMUIAlphaImageButton>(ViewIds.recordButton).setOnClickListener {
            if (isStartRecord) {
                togglePause()
            } else {
                requestRecordPermission()
                findViewById<QMUIAlphaImageButton>(ViewIds.recordButton).setImageResource(R.mipmap.ic_stop)
            }
        }

        findViewById<QMUIAlphaImageButton>(ViewIds.saveButton).setOnClickListener {
            if (isRecord) {
                saveAndFinish()
            } else {
                Toast.makeText(
                    this,
                    "您还未开始录音",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }


        findViewById<QMUIAlphaImageButton>(ViewIds.backButton).setOnClickListener {
            finish()
        }
    }

    /**
     * 释放掉所有录音相关
     */
    private fun releaseWaveView() {
        saveFilePath = ""
        if (isWaveOn) {
            isWaveOn = false
            waveManager!!.a()
        }
    }

    fun setWaveViewActive(active: Boolean) {
        isWaveOn = active
    }

    private fun saveAndFinish() {
        // The null check covers saving before any start. The w(false) and y() calls and the wave
        // view's F() run only when s() returns true.
        if (recorder != null && recorder!!.s()) {
            recorder!!.w(false)
            recorder!!.y()
            findViewById<AudioWaveView>(ViewIds.waveView).F()
        }
        // Cleared before finish(), so the onPause that follows finish does not call saveAndFinish
        // a second time.
        isRecord = false
        // This may be an empty string if releaseWaveView ran earlier.
        MediaLoader.scanMediaFile(mActivity, saveFilePath)
        EventBus.getDefault().post(SoundRecordTurnEvent())

        Toast.makeText(
            this, "保存成功",
            Toast.LENGTH_SHORT
        ).show()
        finish()
    }

    private fun requestRecordPermission() {
        val request = j_2.m(mActivity)
        request.g(Manifest.permission.MANAGE_EXTERNAL_STORAGE)
        // Both permissions go into one request. Only callback a with allGranted true starts
        // recording, and callback b does nothing.
        request.g(Manifest.permission.RECORD_AUDIO)
        request.h(object : d_2 {
            override fun a(permissions: MutableList<String>, allGranted: Boolean) {
                if (allGranted) {
                    startRecording()
                }
            }

            override fun b(permissions: MutableList<String>, never: Boolean) {
            }
        })
    }

    /**
     * 停止录音
     */
    private fun stopRecording() {
        // The path is handed to b.a before it is cleared. isRecord is cleared too, so save and
        // onPause don't report a file that is gone.
        com.shuyu.waveview.b.a(saveFilePath)
        saveFilePath = ""
        isRecord = false

        // Runs after the flag is cleared, so a stop from the error handler still leaves isRecord
        // false even when s() is false.
        if (recorder != null && recorder!!.s()) {
            recorder!!.y()
            findViewById<AudioWaveView>(ViewIds.waveView).F()
        }
    }


    /**
     * 控制暂停/播放
     */
    private fun togglePause() {
        // Before the first successful start, recorder may be null, so this guard keeps the !!
        // below from throwing.
        if (!isRecord) {
            return
        }

        // The r() result picks the branch: true resumes the wave view, passes false to w and shows
        // the stop icon; false does the reverse and shows the start icon.
        if (recorder!!.r()) {
            findViewById<AudioWaveView>(ViewIds.waveView).setPause(false)
            recorder!!.w(false)
            findViewById<QMUIAlphaImageButton>(ViewIds.recordButton).setImageResource(R.mipmap.ic_stop)
        } else {
            findViewById<AudioWaveView>(ViewIds.waveView).setPause(true)
            recorder!!.w(true)
            findViewById<QMUIAlphaImageButton>(ViewIds.recordButton).setImageResource(R.mipmap.ic_start)
        }
    }

    /**
     * 开始录音
     */
    private fun startRecording() {
        // For example, at density 3 this gives (3 + 0.5).toInt() = 3, and a 1080-pixel screen
        // passes 1080 / 3 = 360 to u as an integer division.
        val pxPerDp = dpToPx(mActivity, 1f)

        saveFilePath = App.getContext().recordDir + "/" + FileUtils.buildDefaultFileName() + ".mp3"
        recorder = b(File(saveFilePath))
        recorder!!.u(
            findViewById<AudioWaveView>(ViewIds.waveView).recList,
            getScreenWidth(mActivity) / pxPerDp
        )
        // A message with what 22 shows the microphone-permission toast and stops recording.
        recorder!!.v(object : Handler() {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                if (msg.what == 22) {
                    Toast.makeText(
                        mActivity,
                        "没有麦克风权限",
                        Toast.LENGTH_SHORT
                    ).show()
                    stopRecording()
                }
            }
        })
        try {
            recorder!!.x()
            findViewById<AudioWaveView>(ViewIds.waveView).E()
        } catch (e: IOException) {
            e.printStackTrace()
            Toast.makeText(
                mActivity,
                "录音出现异常",
                Toast.LENGTH_SHORT
            ).show()
            stopRecording()
            return
        }
        isRecord = true
        isStartRecord = true
    }

    override fun useImmersive(): Boolean {
        return false
    }

    override fun onPause() {
        super.onPause()
        // Leaving the screen while recording saves the file and closes the activity instead of
        // keeping the recording.
        if (isRecord) {
            saveAndFinish()
        }
    }

}
