package com.selmeria.fangxiuge.widget

import androidx.fragment.app.FragmentActivity

object DecorateDialog {
    interface OnConfirmListener {
        fun confirmData(params: MutableMap<String, Any>)
    }

    fun createDecorateDialog(activity: FragmentActivity, listener: OnConfirmListener) {
    }
}
