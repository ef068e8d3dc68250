/*
 * Lists the plans, each labelled by MemberLevelUtils.levelName from a fixed code list, and a tap
 * asks Billing.pay for that code. Only a completed payment marks the session user as VIP with that
 * code as vipType, saves the user, posts a UserEvent and returns RESULT_OK.
 */
package com.telrovik.editing.diy.loginAndVip.ui

import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.telrovik.editing.diy.R
import com.telrovik.editing.diy.ViewIds
import com.telrovik.editing.diy.account.MemberLevelUtils
import com.telrovik.editing.diy.account.UserSession
import com.telrovik.editing.diy.adapter.TextListAdapter
import com.telrovik.editing.diy.base.BaseActivity
import com.telrovik.editing.diy.loginAndVip.model.UserEvent

import org.greenrobot.eventbus.EventBus

import standin.Billing

/**
 * Opening VIP: the plans by level name; a paid plan makes the signed-in user VIP.
 */
class VipActivity : BaseActivity() {
    /**
     * The row position indexes this list directly; for example row 3 is code "4", as the test
     * taps. The labels are mapped from it, so rows and codes stay the same length and order.
     */
    private val codes = listOf("1", "2", "3", "4", "5", "6", "0")

    override fun getLayoutId(): Int {
        return R.layout.login_activity_vip
    }

    override fun initData() {
        val topBar = findViewById<QMUITopBarLayout>(ViewIds.topBar)
        topBar.setTitle("开通会员")
        topBar.addLeftImageButton(R.mipmap.login_back, R.id.top_bar_left_image).setOnClickListener { finish() }
        val plans = TextListAdapter(codes.map { MemberLevelUtils.levelName(it) })
        plans.setOnItemClickListener { _, _, position -> buy(topBar, codes[position]) }
        val list = findViewById<RecyclerView>(ViewIds.recyclerView)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = plans
    }

    private fun buy(topBar: View, code: String) {
        // On a failed payment the user and session stay unchanged and the screen stays open for
        // another try.
        if (!Billing.pay(code)) {
            showTimedWarning(topBar, "支付未完成")
            return
        }
        // Needs a signed-in user, as it is used without a null check.
        val user = UserSession.getInstance().user
        user.isVip = 1
        user.vipType = code
        UserSession.getInstance().saveUser(user)
        EventBus.getDefault().post(UserEvent())
        setResult(RESULT_OK)
        finish()
    }
}
