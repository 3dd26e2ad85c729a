/*
 * Hosts six status tabs above a ViewPager2 of WorkItemFragment pages. The tab list and the
 * fragment list are built in the same order, so a tab's position is also its page index. The tab
 * layout's listener moves the pager, and swiping is turned off, so the tabs are the only way to
 * change page.
 */
package com.selmeria.fangxiuge.fragment

import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.selmeria.base.BaseFragment
import com.selmeria.base.entity.StringTabEntity
import com.selmeria.fangxiuge.R
import com.selmeria.fangxiuge.manager.fragment.WorkItemFragment
import com.selmeria.fangxiuge.widget.MyFragmentPagerAdapter

class WorkFragment : BaseFragment() {
    private lateinit var vp: ViewPager2
    private lateinit var tabLayout: CommonTabLayout

    override fun getLayoutId(): Int {
        return R.layout.fragment_work
    }

    override fun initView(view: View) {
        vp = view.findViewById(R.id.view_pager)
        tabLayout = view.findViewById(R.id.tab_layout)
        //tab页定义
        val listTabEntity = ArrayList<CustomTabEntity>()
        listTabEntity.add(StringTabEntity("全部"))
        listTabEntity.add(StringTabEntity("待跟进"))
        listTabEntity.add(StringTabEntity("已跟进"))
        listTabEntity.add(StringTabEntity("已成交"))
        listTabEntity.add(StringTabEntity("已完成"))
        listTabEntity.add(StringTabEntity("已终止"))
        tabLayout.setTabData(listTabEntity)

        // Without this, a swipe would change the page but the tab highlight would not follow,
        // because nothing here updates the tab layout from the pager.
        vp.isUserInputEnabled = false
        val fragments = ArrayList<Fragment>()
        // The first page gets null instead of an array. Each later array goes with the tab label
        // at the same index, and the fourth page gets two values, 3 and 4.
        fragments.add(WorkItemFragment.newInstance(null))
        fragments.add(WorkItemFragment.newInstance(intArrayOf(1)))
        fragments.add(WorkItemFragment.newInstance(intArrayOf(2)))
        fragments.add(WorkItemFragment.newInstance(intArrayOf(3, 4)))
        fragments.add(WorkItemFragment.newInstance(intArrayOf(5)))
        fragments.add(WorkItemFragment.newInstance(intArrayOf(6)))
        val adapter = MyFragmentPagerAdapter(mActivity, fragments)
        vp.adapter = adapter
        tabLayout.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                vp.currentItem = position
            }

            // Tapping the current tab again also sets the page, which changes nothing when that
            // page is already showing.
            override fun onTabReselect(position: Int) {
                vp.currentItem = position
            }
        })


    }


}
