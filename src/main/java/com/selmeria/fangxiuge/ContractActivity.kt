package com.selmeria.fangxiuge

import android.content.Context
import com.selmeria.base.BaseActivity

class ContractActivity : BaseActivity() {
    override fun getContentViewId(): Int = R.layout.activity_contract

    override fun initView() {
    }

    override fun initData() {
    }

    companion object {
        fun launchContact(context: Context, url: String, templateId: String, orderNo: String) {
        }

        fun launchPreview(context: Context?, url: String) {
        }
    }
}
