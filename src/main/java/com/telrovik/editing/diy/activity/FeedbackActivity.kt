/*
 * Sends the user's feedback text to path api/feedback with the app id, behind a loading dialog
 * that both callbacks dismiss. A reply with code 200 shows a toast and closes the screen. Any
 * other code, and the failure callback, keep the screen open with a retry message, so the typed
 * text is still there for another try.
 */
package com.telrovik.editing.diy.activity

import android.widget.Button
import android.widget.EditText
import android.widget.Toast

import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.rxjava.rxlife.h_2
import com.telrovik.editing.diy.R
import com.telrovik.editing.diy.account.AppConstants
import com.telrovik.editing.diy.base.BaseActivity
import com.telrovik.editing.diy.loginAndVip.model.AdConfigModel

import k.f.i.r

/**
 * Sends the user's feedback to the server (api/feedback).
 */
class FeedbackActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_feedback
    }

    override fun initData() {
        val topBar = findViewById<QMUITopBarLayout>(R.id.topBar)
        topBar.setTitle(R.string.feedback)
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        findViewById<Button>(R.id.submitButton).setOnClickListener { submit(topBar) }
    }

    private fun submit(topBar: QMUITopBarLayout) {
        // Trimmed, so text made only of spaces counts as empty and is refused before any request.
        val content = findViewById<EditText>(R.id.feedbackEdit).text.toString().trim()
        if (content.isEmpty()) {
            showTimedWarning(topBar, "请输入反馈内容")
            return
        }
        showLoading("请稍后...")
        val request = r.o("api/feedback")
        request.r("appid", AppConstants.APP_ID)
        request.r("content", content)
        request.b(AdConfigModel::class.java).to(h_2.c(this)).a({ model ->
            dismissLoadingDialog()
            // Only code 200 counts as success; the server's msg is not shown here.
            if (model.code == 200) {
                Toast.makeText(this, "提交成功", Toast.LENGTH_SHORT).show()
                finish()
            } else {
                showTimedTip(topBar, "网络异常，请重试！")
            }
        }, {
            dismissLoadingDialog()
            showTimedTip(topBar, "网络异常，请重试！")
        })
    }
}
