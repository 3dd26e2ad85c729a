/*
 * Gates startup on a privacy consent flag stored in MMKV. On first run the key is absent and
 * defaults to true, so a full-screen dialog asks for agreement. Agreeing stores false and
 * continues, while disagreeing closes the screen. initSdkAndEnter starts crash reporting and the
 * map SDK only after consent, then opens the main or login screen by login state.
 */
package com.selmeria.fangxiuge

import com.baidu.mapapi.SDKInitializer
import com.selmeria.base.BaseActivity
import com.selmeria.base.entity.LoginInfoUtil
import com.selmeria.base.util.MMKVUtils
import com.selmeria.fangxiuge.widget.FullScreenPrivacyDialog
import com.tencent.bugly.crashreport.CrashReport

class SplashActivity : BaseActivity() {
    override fun getContentViewId() = R.layout.activity_splash_activtiy
    override fun initView() {
    }

    override fun initData() {
        val showAgreement = MMKVUtils.getInstance().decodeBool(IS_SHOW_USER_AGREEMENT, true)
        if (showAgreement) {

            showPrivacyDialog()
        } else {
            initSdkAndEnter()
        }


    }

    private fun showPrivacyDialog() {
        FullScreenPrivacyDialog(this, object : FullScreenPrivacyDialog.Callback {
            override fun agree() {
                // Consent is stored before initSdkAndEnter, so later launches skip the dialog.
                MMKVUtils.getInstance().encode(IS_SHOW_USER_AGREEMENT, false)
                initSdkAndEnter()
            }

            override fun disAgree() {
                finish()
            }

        }).show()
    }

    fun initSdkAndEnter() {
        CrashReport.initCrashReport(applicationContext, "YOUR_BUGLY_APP_ID", true)
        SDKInitializer.setAgreePrivacy(application, true)
        SDKInitializer.initialize(application)
        if (LoginInfoUtil.isLogin()) {
            MainActivity.launch(this)
        } else {
            LoginActivity.launch(this)
        }
        // finish() removes the splash from the back stack, so pressing back on the next screen
        // does not return here.
        finish()
    }

    companion object {

        const val IS_SHOW_USER_AGREEMENT = "IS_SHOW_USER_AGREEMENT"
    }

}
