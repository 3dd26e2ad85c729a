package com.selmeria.fangxiuge.user

import android.content.Context
import com.selmeria.base.BaseActivity
import com.selmeria.fangxiuge.R

class IdentityCertificateActivity : BaseActivity() {
    override fun getContentViewId(): Int = R.layout.activity_identity_certificate

    override fun initView() {
    }

    override fun initData() {
    }

    companion object {
        fun launch(context: Context, type: Int) {
        }
    }
}
