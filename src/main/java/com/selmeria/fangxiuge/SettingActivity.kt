/*
 * Shows the logged-in phone number and offers logout behind a confirmation dialog. Confirming
 * posts a LogoutEvent on the default EventBus and closes this screen. Nothing here clears the
 * login state itself, so that work belongs to whichever subscriber receives the event.
 */
package com.selmeria.fangxiuge

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.selmeria.base.BaseActivity
import com.selmeria.base.entity.LoginInfoUtil
import com.selmeria.base.event.LogoutEvent
import com.selmeria.base.widget.NIOSDialog
import kotlin.jvm.JvmStatic
import org.greenrobot.eventbus.EventBus

class SettingActivity : BaseActivity() {

    override fun getContentViewId(): Int {

        return R.layout.activity_setting
    }

    override fun initView() {
        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<View>(R.id.tv_logout).setOnClickListener {

            NIOSDialog.Builder(this)
                    .setTitle("是否确定退出登录")
                    .setNegativeButton("取消") { dialog, _ -> dialog.dismiss() }
                    .setPositiveButton("确定") { dialog, _ ->
                        dialog.dismiss()
                        // The event is posted before finish(), so subscribers receive it while
                        // this activity still exists; cancelling only dismisses the dialog.
                        EventBus.getDefault()
                                .post(LogoutEvent())
                        finish()
                    }.show()

        }
    }

    override fun initData() {
        val telephone = LoginInfoUtil.getLoginInfo().phone
        findViewById<TextView>(R.id.tv_phone).text = telephone

    }

    companion object {

        @JvmStatic
        fun launch(context: Context) {

            context.startActivity(Intent(context, SettingActivity::class.java))
        }
    }
}
