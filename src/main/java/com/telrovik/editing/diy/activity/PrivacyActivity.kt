/*
 * Shows the privacy policy or the user agreement from string resources, chosen by the int extra
 * "type" that start puts on the Intent.
 */
package com.telrovik.editing.diy.activity

import android.content.Context
import android.content.Intent
import android.widget.TextView

import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.telrovik.editing.diy.R
import com.telrovik.editing.diy.base.BaseActivity

/**
 * The privacy policy (type 0) or the user agreement (type 1).
 */
class PrivacyActivity : BaseActivity() {
    companion object {
        /**
         * With a null context the safe call skips startActivity, so nothing opens.
         */
        fun start(context: Context?, type: Int) {
            context?.startActivity(Intent(context, PrivacyActivity::class.java).putExtra("type", type))
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_privacy
    }

    override fun initData() {
        // Only 0, or a missing extra, which defaults to 0, picks the privacy policy; 1 and any
        // other value show the agreement.
        val privacy = intent.getIntExtra("type", 0) == 0
        val topBar = findViewById<QMUITopBarLayout>(R.id.topBar)
        topBar.setTitle(if (privacy) R.string.privacy_policy else R.string.user_agreement)
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        findViewById<TextView>(R.id.contentText).setText(if (privacy) R.string.privacy_text else R.string.agreement_text)
    }
}
