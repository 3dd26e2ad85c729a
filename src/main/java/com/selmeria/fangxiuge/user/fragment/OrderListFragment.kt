/*
 * Builds the order screen from a five-tab bar over a ViewPager2 with five MyOrderListFragment
 * pages. The pages are created with status codes 0 to 4 in the same order as the tab labels, so
 * tab position n shows status n. Selecting or reselecting a tab sets the pager's current item.
 * Swiping is turned off, so the tab bar is the only way to change pages and the tabs and pages
 * cannot fall out of step.
 */
package com.selmeria.fangxiuge.user.fragment

import android.view.View
import androidx.fragment.app.Fragment
import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import androidx.viewpager2.widget.ViewPager2
import com.selmeria.base.BaseFragment
import com.selmeria.base.entity.StringTabEntity
import com.selmeria.fangxiuge.R
import com.selmeria.fangxiuge.widget.MyFragmentPagerAdapter

class OrderListFragment : BaseFragment() {

    private lateinit var vp: ViewPager2

    private lateinit var tabLayout: CommonTabLayout

    override fun getLayoutId(): Int {
        return R.layout.fragment_order_list
    }

    override fun initView(view: View) {
        vp = view.findViewById(R.id.view_pager)
        tabLayout = view.findViewById(R.id.tab_layout)
        val tabList = ArrayList<CustomTabEntity>()
        tabList.add(StringTabEntity("全部"))
        tabList.add(StringTabEntity("已预约"))
        tabList.add(StringTabEntity("进行中"))
        tabList.add(StringTabEntity("已完成"))
        tabList.add(StringTabEntity("已取消"))
        tabLayout.setTabData(tabList)

        tabLayout.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                vp.currentItem = position

            }

            override fun onTabReselect(position: Int) {

                vp.currentItem = position
            }
        })
        // Swiping is disabled, so pages change only through the tab listener above.
        vp.isUserInputEnabled = false
        val fragmentList = mutableListOf<Fragment>()
        // Each argument equals its tab index and matches the status codes that MyOrderListFragment
        // documents: 0 all, 1 booked, 2 in progress, 3 completed, 4 cancelled.
        fragmentList.add(MyOrderListFragment.newInstance(0))
        fragmentList.add(MyOrderListFragment.newInstance(1))
        fragmentList.add(MyOrderListFragment.newInstance(2))
        fragmentList.add(MyOrderListFragment.newInstance(3))
        fragmentList.add(MyOrderListFragment.newInstance(4))
        // The pager's page order is the order of fragmentList, which lines up with tabList above.
        vp.adapter = MyFragmentPagerAdapter(mActivity, fragmentList)

    }


}
