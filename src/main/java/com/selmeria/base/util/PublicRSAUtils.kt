/*
 * Requests the public key with a GET call and passes either the parsed PublicKeyVO or an error
 * code and message to an optional CallBack.
 */
package com.selmeria.base.util

import android.app.Activity
import com.selmeria.base.AppConfig
import com.selmeria.base.entity.PublicKeyVO
import com.selmeria.base.http.HttpManager
import com.selmeria.base.http.RxResult
import com.selmeria.base.http.callback.RxCallback
import java.util.LinkedHashMap

object PublicRSAUtils {


    fun getRSAConstant(activity: Activity, callBack: CallBack?) {
        HttpManager.doGet(AppConfig.Api.GET_PUBLIC_KEY, LinkedHashMap(), object : RxCallback(activity, false) {
            override fun onSuccess(result: RxResult) {
                // A failure reported in the result and a request failure reported by RxCallback
                // both end in CallBack.onError. With a null callBack the response is dropped.
                if (result.isSuccess) {
                    val data = result.getData(PublicKeyVO::class.java)
                    callBack?.onSuccess(data!!)
                } else {
                    callBack?.onError(result.code, result.message)
                }
            }

            override fun onError(errorCode: Int, errorMsg: String?) {
                callBack?.onError(errorCode, errorMsg)
            }
        }
        )
    }


    interface CallBack {
        fun onSuccess(keyData: PublicKeyVO)
        fun onError(errorCode: Int, errorMsg: String?)
    }

}
