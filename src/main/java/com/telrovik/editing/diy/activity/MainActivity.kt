/*
 * Builds the two-page pager with HomeFragment first and MineFragment second, and the title list
 * follows the same order. TabLayout.setupWithViewPager then makes one tab for each page from the
 * adapter's page titles and keeps the selected tab and the selected page in step.
 */
package com.telrovik.editing.diy.activity

import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.telrovik.editing.diy.R
import com.telrovik.editing.diy.adapter.TabPagerAdapter
import com.telrovik.editing.diy.base.BaseActivity
import com.telrovik.editing.diy.base.BaseFragment
import com.telrovik.editing.diy.fragment.HomeFragment
import com.telrovik.editing.diy.fragment.MineFragment

/**
 * The launcher: Home and Mine pages under a tab strip.
 */
class MainActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    override fun initData() {
        val adapter = TabPagerAdapter(supportFragmentManager, arrayListOf<BaseFragment>(HomeFragment(), MineFragment()))
        adapter.setTitles(arrayListOf(getString(R.string.tab_home), getString(R.string.tab_mine)))
        val pager = findViewById<ViewPager>(R.id.viewPager)
        pager.adapter = adapter
        findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(pager)
    }
}
