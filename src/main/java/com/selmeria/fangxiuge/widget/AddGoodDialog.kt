package com.selmeria.fangxiuge.widget

import android.app.Activity
import com.selmeria.fangxiuge.entity.SchemeGoodsDTO

object AddGoodDialog {
    interface OnConfirmListener {
        fun confirmData(params: SchemeGoodsDTO)
    }

    fun createDialog(activity: Activity, listener: OnConfirmListener, flag: Boolean) {
    }
}
