/*
 * Hashes the typed password with MD5 and posts api/dologin with the account name, with no local
 * checks first. On code 200 the user from the reply gets that hash as its password, is saved in
 * UserSession and is announced with a UserEvent. The screen then returns RESULT_OK, which lets the
 * register screen that opened it finish as well. With the extra isBuy true and a user who is not
 * VIP, VipActivity is started before finishing.
 */
package com.telrovik.editing.diy.loginAndVip.ui

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText

import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.rxjava.rxlife.h_2
import com.telrovik.editing.diy.R
import com.telrovik.editing.diy.ViewIds
import com.telrovik.editing.diy.account.Md5Util
import com.telrovik.editing.diy.account.UserSession
import com.telrovik.editing.diy.base.BaseActivity
import com.telrovik.editing.diy.loginAndVip.model.ApiModel
import com.telrovik.editing.diy.loginAndVip.model.UserEvent

import k.f.i.r

import org.greenrobot.eventbus.EventBus

/**
 * Password login, opened for result by the register screen (extra "isBuy").
 */
class LoginActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.login_activity_login
    }

    override fun initData() {
        val topBar = findViewById<QMUITopBarLayout>(ViewIds.topBar)
        topBar.setTitle("密码登录")
        topBar.addLeftImageButton(R.mipmap.login_back, R.id.top_bar_left_image).setOnClickListener { finish() }
        findViewById<Button>(R.id.loginButton).setOnClickListener { login(topBar) }
    }

    private fun login(topBar: View) {
        // The same hashing the register flow uses; for example "123456" becomes
        // E10ADC3949BA59ABBE56E057F20F883E, as the tests check.
        val md5 = Md5Util.md5(findViewById<EditText>(ViewIds.passwordEdit).text.toString())
        showLoading("正在登录...")
        val request = r.o("api/dologin")
        request.r("appid", "YOUR_API_APP_ID")
        request.r("username", findViewById<EditText>(ViewIds.accountEdit).text.toString())
        request.r("pwd", md5)
        request.b(ApiModel::class.java).to(h_2.c(this)).a({ model ->
            dismissLoadingDialog()
            if (model.code == 200) {
                val user = model.obj
                user.password = md5
                UserSession.getInstance().saveUser(user)
                // Posted after saving, so subscribers reading UserSession see the new user.
                EventBus.getDefault().post(UserEvent())
                // Only a buying flow whose user is not VIP goes on to VipActivity; a VIP user
                // simply returns.
                if (intent.getBooleanExtra("isBuy", false) && user.isVip == 0) {
                    startActivity(Intent(this, VipActivity::class.java))
                }
                setResult(RESULT_OK)
                finish()
            } else {
                // A refused login shows the server's msg, such as the wrong account or password
                // text the tests expect.
                showTimedTip(topBar, if (model.msg.isNullOrEmpty()) "网络异常，请重试！" else model.msg)
            }
        }, {
            dismissLoadingDialog()
            showTimedTip(topBar, "登录失败")
        })
    }
}
