/*
 * Shows a draggable floating customer-service button on an activity and, when it is tapped,
 * fetches the service phone number and offers to dial it. showFloat inflates the button and hands
 * it to EasyFloat under the caller's tag, which hideFloat and dismissFloat later use to find the
 * same window. A tap goes through showCustomerDialog, which requests the number from the server,
 * shows it in a dialog and passes it to dealIntentCall.
 */
package com.selmeria.fangxiuge.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Point
import android.net.Uri
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager

import com.selmeria.base.AppConfig
import com.selmeria.base.http.HttpManager
import com.selmeria.base.http.RxResult
import com.selmeria.base.http.callback.RxCallback
import com.selmeria.base.util.ToastUtil
import com.selmeria.base.util.ViewUtils
import com.selmeria.base.widget.NIOSDialog
import com.selmeria.fangxiuge.R
import com.selmeria.fangxiuge.entity.User
import com.lzf.easyfloat.EasyFloat
import com.lzf.easyfloat.enums.ShowPattern
import com.lzf.easyfloat.enums.SidePattern

object CustomerService {
    fun showFloat(context: Activity, tag: String) {
        showCustomerServiceView(context, tag)
    }

    private fun showCustomerServiceView(context: Activity, tag: String) {
        val view = LayoutInflater.from(context).inflate(R.layout.item_float_custom_service, null)
        view.findViewById<View>(R.id.iv_customer).setOnClickListener {
            showCustomerDialog(context)
        }
        val windowManager: WindowManager? = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager?
        if (windowManager == null) {
            return
        }
        // The float starts 60dp in from the right screen edge and 70% of the way down; on a
        // 1080×2340 screen at density 3 that is x = 1080 − 180 = 900, y = 1638.
        val point = Point()
        windowManager.defaultDisplay.getSize(point)
        EasyFloat.with(context)
            .setLayout(view) {
            }
            .setShowPattern(ShowPattern.CURRENT_ACTIVITY)
            .setSidePattern(SidePattern.RESULT_HORIZONTAL)
            .setGravity(Gravity.RIGHT)
            .setLocation(point.x - ViewUtils.dp2px(context, 60f), (point.y * 0.7).toInt())
            .setTag(tag)
            .show()
    }

    fun hideFloat(tag: String) {
        EasyFloat.hide(tag)
    }

    /**
     * Unlike hideFloat, which only hides the float so it can be shown again, this removes the
     * float registered under tag.
     */
    fun dismissFloat(tag: String) {
        EasyFloat.dismiss(tag)
    }

    @JvmStatic
    fun showCustomerDialog(context: Activity) {
        // Repeated taps within the fast-click window are ignored, so only one request and one
        // dialog are opened.
        if (ViewUtils.isFastClick()) return
        HttpManager.doGet(AppConfig.Api.GET_KEFU_INFO, emptyMap<String, Any>(), object : RxCallback(context, true) {
            override fun onSuccess(result: RxResult) {
                // The response data is parsed as a User, and only its phone field is used, both in
                // the message and for dialing.
                val user = result.getData(User::class.java)
                NIOSDialog.Builder(context)
                        .setMessage("客服电话：" + user.phone)
                        .setContentGravity(Gravity.CENTER)
                        .setPositiveButton("立即拨打") { dialog, _ ->
                            dialog.dismiss()
                            dealIntentCall(context, user.phone)
                        }
                        .setNegativeButton("取消") { dialog, _ ->
                            dialog.dismiss()
                        }
                        .create()
                        .show()
            }

            override fun onError(errorCode: Int, errorMsg: String?) {
                ToastUtil.showToast(errorMsg)
            }
        })
    }

    @JvmStatic
    fun dealIntentCall(context: Activity, phoneNumber: String) {
        // ACTION_DIAL only opens the dialer with the number filled in; the user still places the
        // call. Without a matching activity nothing happens, so startActivity is not reached when
        // no dialer exists.
        val intent = Intent(Intent.ACTION_DIAL)
        intent.data = Uri.parse("tel:$phoneNumber")
        if (intent.resolveActivity(context.packageManager) != null) {
            context.startActivity(intent)
        }
    }
}
