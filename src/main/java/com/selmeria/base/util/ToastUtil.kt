/*
 * Shows a message as a toast centred on screen.
 */
package com.selmeria.base.util

import android.view.Gravity
import com.blankj.utilcode.util.ToastUtils

object ToastUtil {

    fun showToast(msg: String?) {
        ToastUtils.make().setGravity(Gravity.CENTER, 0, 0).show(msg)
    }

}
