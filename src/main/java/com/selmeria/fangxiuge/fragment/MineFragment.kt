package com.selmeria.fangxiuge.fragment

import android.view.View
import com.selmeria.base.BaseFragment
import com.selmeria.fangxiuge.R

class MineFragment : BaseFragment() {
    override fun getLayoutId(): Int = R.layout.fragment_mine

    override fun initView(view: View) {
    }
}
