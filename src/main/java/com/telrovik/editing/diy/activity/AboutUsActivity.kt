/*
 * Shows the app's label and its version name under a top bar whose back button finishes the
 * screen.
 */
package com.telrovik.editing.diy.activity

import android.widget.TextView

import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.telrovik.editing.diy.R
import com.telrovik.editing.diy.base.BaseActivity

/**
 * The app's name and version.
 */
class AboutUsActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_about
    }

    override fun initData() {
        val topBar = findViewById<QMUITopBarLayout>(R.id.topBar)
        topBar.setTitle(R.string.about_us)
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        findViewById<TextView>(R.id.appNameText).text = applicationInfo.loadLabel(packageManager)
        // getPackageInfo with flags 0 asks only for basic package info, which includes
        // versionName; it names this app's own package, so the lookup finds it.
        findViewById<TextView>(R.id.versionText).text =
            "版本 " + packageManager.getPackageInfo(packageName, 0).versionName
    }
}
