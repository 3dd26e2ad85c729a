/*
 * Sends the chosen user type to the server and, only once it accepts, stores that role locally,
 * opens the main screen and closes the calling activity.
 */
package com.selmeria.fangxiuge.util

import android.app.Activity

import com.selmeria.base.AppConfig
import com.selmeria.base.entity.LoginInfoUtil
import com.selmeria.base.http.HttpManager
import com.selmeria.base.http.RxResult
import com.selmeria.base.http.callback.RxCallback
import com.selmeria.base.util.ToastUtil
import com.selmeria.fangxiuge.MainActivity

object SelectUserTypeUtil {
    fun selectUserTypeAndJump(context: Activity,userType:Int){
        val params = mutableMapOf<String, Any?>()
        params["userType"] = userType
        HttpManager.doGet(AppConfig.Api.GET_SELECT_USER_TYPE, params, object : RxCallback(context, true) {
            override fun onSuccess(result: RxResult?) {
                LoginInfoUtil.saveUserRole(userType)
                MainActivity.launch(context)
                context.finish()
            }

            // On failure only the error message is shown; the stored role stays as it was and the
            // user remains on this screen.
            override fun onError(errorCode: Int, errorMsg: String?) {
                ToastUtil.showToast(errorMsg)
            }
        })
    }
}
