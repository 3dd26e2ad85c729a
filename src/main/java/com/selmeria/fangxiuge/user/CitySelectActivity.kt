package com.selmeria.fangxiuge.user

import android.app.Activity
import com.selmeria.base.BaseActivity
import com.selmeria.fangxiuge.R

class CitySelectActivity : BaseActivity() {
    override fun getContentViewId(): Int = R.layout.activity_city_select

    override fun initView() {
    }

    override fun initData() {
    }

    companion object {
        fun launch(activity: Activity, requestCode: Int) {
        }
    }
}
