package com.selmeria.fangxiuge.widget

import android.content.Context

object CancelAppointmentDialog {
    interface CallBack {
        fun callBackReason(reason: String)
    }

    fun createDialog(context: Context, callBack: CallBack) {
    }
}
