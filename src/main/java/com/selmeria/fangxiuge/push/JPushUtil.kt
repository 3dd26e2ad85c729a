/*
 * Wraps JPush setup: initPush starts the SDK with debug logging on, and setAlias registers the
 * alias three seconds later.
 */
package com.selmeria.fangxiuge.push

import android.content.Context
import android.os.Handler
import android.util.Log

import cn.jpush.android.api.JPushInterface

object JPushUtil {
    /**
     * 初始化极光推送
     */
    fun initPush(context: Context) {
        JPushInterface.init(context)
        JPushInterface.setDebugMode(true)
    }

    /**
     * 设置别名
     */
    fun setAlias(context: Context, alias: String) {
       val run= Runnable {
            JPushInterface.setAlias(context, 1, alias)
            Log.d("JPush", "setAlias: ${JPushInterface.getRegistrationID(context)}")
        }
         // Handler() binds to the calling thread's Looper, so setAlias needs a thread that has
         // one, such as the main thread.
         val handler=Handler()
        handler.postDelayed(run,3000)
    }
}
