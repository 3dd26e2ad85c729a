/*
 * Shows the user's orders under five status tabs, each backed by a MyOrderListFragment. The
 * fragments are built with indexes 0–4 in the same order as the tab titles. Only the tab bar
 * drives the ViewPager2: choosing a tab sets currentItem directly from its position. Swiping is
 * switched off, so the pager changes only through tabs and no page-change callback is needed to
 * keep the two in step.
 */
package com.selmeria.fangxiuge.user

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.selmeria.base.BaseActivity
import com.selmeria.base.entity.StringTabEntity
import com.selmeria.fangxiuge.R
import com.selmeria.fangxiuge.user.fragment.MyOrderListFragment
import com.selmeria.fangxiuge.widget.MyFragmentPagerAdapter

/**
 * 我的 - 我的订单
 */
class MyOrderListActivity : BaseActivity() {

    companion object {
        fun launch(context: Context) {
            context.startActivity(Intent(context, MyOrderListActivity::class.java))
        }
    }

    private lateinit var vp: ViewPager2

    private lateinit var tabLayout: CommonTabLayout

    override fun getContentViewId(): Int {
        return R.layout.activity_my_order_list
    }

    override fun initView() {
        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }

        vp = findViewById(R.id.view_pager)
        tabLayout = findViewById(R.id.tab_layout)

        // The tab order must match the fragment order below, because a tab's position is used
        // directly as the page index.
        val tabEntities: ArrayList<CustomTabEntity> = ArrayList()
        tabEntities.add(StringTabEntity("全部"))
        tabEntities.add(StringTabEntity("已预约"))
        tabEntities.add(StringTabEntity("进行中"))
        tabEntities.add(StringTabEntity("已完成"))
        tabEntities.add(StringTabEntity("已终止"))

        tabLayout.setTabData(tabEntities)
        tabLayout.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                vp.currentItem = position
            }

            // Reselecting a tab sets the same page again, so tapping the current tab just keeps
            // that page shown.
            override fun onTabReselect(position: Int) {
                vp.currentItem = position
            }
        })

        // With no listener that moves the tab bar when the page changes, a swipe would leave the
        // wrong tab highlighted; disabling input avoids that.
        vp.isUserInputEnabled = false

        val fragments: MutableList<Fragment> = mutableListOf()
        // Each fragment gets its tab's position as its argument, from 0 for "全部" to 4 for "已终止".
        fragments.add(MyOrderListFragment.newInstance(0))
        fragments.add(MyOrderListFragment.newInstance(1))
        fragments.add(MyOrderListFragment.newInstance(2))
        fragments.add(MyOrderListFragment.newInstance(3))
        fragments.add(MyOrderListFragment.newInstance(4))

        // The adapter serves the five fragments in list order, so the page count equals the tab
        // count.
        val adapter = MyFragmentPagerAdapter(this, fragments)
        vp.adapter = adapter
    }

    override fun initData() {}
}
