/*
 * Lets the logged-in user request account cancellation behind two safeguards: the confirm button
 * stays disabled during a 15-second countdown, and a confirmation dialog must then be accepted
 * before a GET request carrying the user's id is sent. When the result reports success, a
 * non-cancelable dialog announces it, and dismissing that dialog posts a LogoutEvent on the
 * default EventBus and closes the screen. The countdown is kept in a field so onDestroy can stop
 * it.
 */
package com.selmeria.fangxiuge

import android.os.CountDownTimer
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.selmeria.base.AppConfig
import com.selmeria.base.BaseActivity
import com.selmeria.base.entity.LoginInfoUtil
import com.selmeria.base.event.LogoutEvent
import com.selmeria.base.http.HttpManager
import com.selmeria.base.http.RxResult
import com.selmeria.base.http.callback.RxCallback
import com.selmeria.base.util.ToastUtil
import com.selmeria.base.widget.NIOSDialog
import org.greenrobot.eventbus.EventBus

class AccountCancelActivity : BaseActivity() {
    /**
     * Null until initView assigns it; kept so onDestroy can cancel the running timer.
     */
    private var countDown: CountDownTimer? = null

    override fun getContentViewId(): Int {
        return R.layout.activity_account_cancel
    }

    override fun initView() {
        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_title).text = "账号注销"
        val btnCancel: Button = findViewById(R.id.btn_cancel)
        val btnCommit: Button = findViewById(R.id.btn_commit)
        btnCommit.isEnabled = false
        // Runs for 15000 ms and ticks every 1000 ms; start() returns the timer itself, so the
        // field holds the running instance.
        countDown = object : CountDownTimer(15*1000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Integer division drops the fraction, so 14600 ms left shows as 14s.
                btnCommit.text = "确认注销(" + millisUntilFinished / 1000 + "s)"
            }

            //计时完成
            override fun onFinish() {
                // This is the only place the commit button is enabled, so it cannot be tapped
                // before the countdown ends.
                btnCommit.isEnabled = true
                btnCommit.text = "确认注销"
            }
        }.start()

        btnCancel.setOnClickListener { finish() }
        btnCommit.setOnClickListener {
            NIOSDialog.Builder(this)
                .setMessage("确定申请注销【房修哥账号】吗？")
                .setPositiveButton(
                    "确定"
                ) { dialog, which ->
                    dialog.dismiss()
                    val map = LinkedHashMap<String, Any>()
                    // The user id is read from LoginInfoUtil when the dialog is confirmed, not
                    // when the screen opens.
                    map["userId"] = LoginInfoUtil.getLoginInfo().userId
                    HttpManager.doGet(
                        AppConfig.Api.GET_CANCEL_ACCOUNT,
                        map,
                        object : RxCallback(baseContext, false){
                            override fun onSuccess(result: RxResult) {
                                // A dialog is shown only when isSuccess is true.
                                if(result.isSuccess){
                                    NIOSDialog.Builder(this@AccountCancelActivity)
                                        .setMessage("注销成功")
                                        .setPositiveButton(
                                            "我知道了"
                                        ) { dialog, which ->
                                            dialog.dismiss()
                                            showToast("注销成功")
                                            // Posted before finish(); the actual logout is left to
                                            // LogoutEvent subscribers on the default bus.
                                            EventBus.getDefault().post(LogoutEvent())
                                            finish()
                                        }.setCancelable(false).create().show()
                                }
                            }

                            override fun onError(errorCode: Int, errorMsg: String?) {
                                ToastUtil.showToast(errorMsg)
                            }
                        }
                    )
                }.setNegativeButton(
                "取消"
            ) { dialog, which -> dialog.dismiss() }
                .setCancelable(false).create().show()
        }
    }

    override fun initData() {}

    override fun onDestroy() {
        super.onDestroy()
        // Stops the ticks, which would otherwise keep writing to the button after the activity is
        // destroyed.
        countDown?.cancel()
    }
}
