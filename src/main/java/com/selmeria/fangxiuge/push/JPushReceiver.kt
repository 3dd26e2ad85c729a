/*
 * Handles JPush callbacks. When a notification is tapped, it reads orderNo and userOrderStatus
 * from the notification's JSON extras and opens MainActivity with them. Alias operation results
 * are only logged.
 */
package com.selmeria.fangxiuge.push

import android.content.Context
import android.util.Log

import cn.jpush.android.api.JPushMessage
import cn.jpush.android.api.NotificationMessage
import cn.jpush.android.service.JPushMessageReceiver

import com.selmeria.base.entity.LoginInfoUtil
import com.selmeria.fangxiuge.MainActivity

import org.json.JSONObject

/**
 * 极光消息接收器
 */
class JPushReceiver : JPushMessageReceiver(){
    /**
     * A tapped notification opens the order only for logged-in role 1 users. Every other case
     * returns without acting.
     */
    override fun onNotifyMessageOpened(context: Context?, message: NotificationMessage?) {
        super.onNotifyMessageOpened(context, message)
        // Any exception, such as invalid extras JSON, is caught and printed, so a bad payload does
        // not crash the receiver.
        try {

            Log.d("JPushReceiver", "onNotifyMessageOpened: ")
            if (LoginInfoUtil.getUserRole()==1){
                if (!LoginInfoUtil.isLogin()){
                    return
                }
                if (context==null||message==null){
                    return
                }
                // 标题或内容缺失时抛出异常，不做处理
                val notificationTitle: String = message.notificationTitle
                val notificationContent: String = message.notificationContent
                val notificationExtras: String = message.notificationExtras
                // For example, extras {"orderNo":"A12","userOrderStatus":3} launch MainActivity
                // with "A12" and 3.
                val jsonObject = JSONObject(notificationExtras)
                val orderNo = jsonObject.optString("orderNo")
                val userOrderStatus = jsonObject.optInt("userOrderStatus")
                // optString returns "" and optInt returns 0 for a missing key, so a missing field
                // stops here.
                if (orderNo.isNullOrBlank() || userOrderStatus == 0) {
                    return
                }
                MainActivity.launchWithParams(context, orderNo, userOrderStatus)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onAliasOperatorResult(context: Context?, jPushMessage: JPushMessage?) {
        super.onAliasOperatorResult(context, jPushMessage)
        Log.d("JPush", "onAliasOperatorResult: $jPushMessage")
    }

}
