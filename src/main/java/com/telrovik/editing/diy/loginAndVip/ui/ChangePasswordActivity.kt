/*
 * Checks the new password on the device, then posts api/changePwd with the signed-in username and
 * the MD5 of both the old and the new password. The checks run in order (empty, shorter than 6,
 * differs from the confirm field) and only the first failing one shows. On code 200 the new hash
 * is written into the session user and saved; other codes show the server's msg.
 */
package com.telrovik.editing.diy.loginAndVip.ui

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Toast

import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.rxjava.rxlife.h_2
import com.telrovik.editing.diy.R
import com.telrovik.editing.diy.ViewIds
import com.telrovik.editing.diy.account.Md5Util
import com.telrovik.editing.diy.account.UserSession
import com.telrovik.editing.diy.base.BaseActivity
import com.telrovik.editing.diy.loginAndVip.model.AdConfigModel

import k.f.i.r

/**
 * Changes the signed-in user's password (api/changePwd), with the register screen's rules.
 */
class ChangePasswordActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.login_activity_change_password
    }

    override fun initData() {
        val topBar = findViewById<QMUITopBarLayout>(ViewIds.topBar)
        topBar.setTitle("修改密码")
        topBar.addLeftImageButton(R.mipmap.login_back, R.id.top_bar_left_image).setOnClickListener { finish() }
        findViewById<Button>(R.id.changeButton).setOnClickListener { change(topBar) }
    }

    private fun change(topBar: View) {
        val password = findViewById<EditText>(ViewIds.passwordEdit).text.toString()
        when {
            password.isEmpty() -> showTimedWarning(topBar, "请输入密码")
            password.length < 6 -> showTimedWarning(topBar, "密码的长度不能少于6个字符")
            // The old password gets no local check; only the server's reply can refuse it.
            password != findViewById<EditText>(ViewIds.confirmPasswordEdit).text.toString() -> showTimedWarning(topBar, "密码不一致")
            else -> {
                // Expects a signed-in user, since the session user is dereferenced without a null
                // check.
                val user = UserSession.getInstance().user
                // Hashed once and reused for both the request and the saved user, so the two hold
                // the same value.
                val md5 = Md5Util.md5(password)
                showLoading("请稍后...")
                val request = r.o("api/changePwd")
                request.r("appid", "YOUR_API_APP_ID")
                request.r("username", user.username)
                request.r("oldPwd", Md5Util.md5(findViewById<EditText>(R.id.oldPasswordEdit).text.toString()))
                request.r("newPwd", md5)
                request.b(AdConfigModel::class.java).to(h_2.c(this)).a({ model ->
                    dismissLoadingDialog()
                    if (model.code == 200) {
                        user.password = md5
                        UserSession.getInstance().saveUser(user)
                        Toast.makeText(this, "修改成功", Toast.LENGTH_SHORT).show()
                        finish()
                    } else {
                        // Falls back to the network message when msg is null or empty.
                        showTimedTip(topBar, if (model.msg.isNullOrEmpty()) "网络异常，请重试！" else model.msg)
                    }
                }, {
                    dismissLoadingDialog()
                    showTimedTip(topBar, "网络异常，请重试！")
                })
            }
        }
    }
}
