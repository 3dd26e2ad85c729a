/*
 * Provides view helpers: a click-debounce check on a shared timestamp, dp-to-pixel conversion, and
 * switches for EditText editing and RadioGroup enablement.
 */
package com.selmeria.base.util

import android.content.Context
import android.widget.EditText
import android.widget.RadioGroup

object ViewUtils {

    /**
     * All isFastClick calls share this timestamp, so a click on one view counts against the next
     * click on any other view.
     */
    private var lastClickTime: Long = 0

    fun isFastClick(): Boolean {
        return isFastClick(1000)
    }

    /**
     * 判断是否为快速点击事件
     *
     * @param limit    快速点击判断范围值（毫秒）
     */
    @JvmStatic

    fun isFastClick(limit: Long): Boolean {
        val nowTime = System.currentTimeMillis()
        val subTime = nowTime - lastClickTime
        // Only a gap of 1 to limit-1 ms counts as fast, and a fast click does not move the
        // timestamp. With limit 1000, clicks at t and t+400 report the second as fast, and a click
        // at t+1200 resets it.
        if (subTime in 1 until limit) {
            return true
        }
        lastClickTime = nowTime
        return false
    }


    @JvmStatic
    fun dp2px(context: Context, dipValue: Float): Int {
        val scale = context.resources.displayMetrics.density
        // Adding 0.5 rounds to the nearest pixel, e.g. 7dp at density 1.5 gives 11.
        return (dipValue * scale + 0.5f).toInt()
    }

    @JvmStatic
    fun getScale(context: Context): Float {
        return context.resources.displayMetrics.density
    }


    @JvmStatic
    fun setEditMode(etRemark: EditText, editable: Boolean) {
        etRemark.isFocusable = editable
        etRemark.isFocusableInTouchMode = editable
        etRemark.isLongClickable = editable
    }

    @JvmStatic
    fun setRadioGroupEnable(radioGroup: RadioGroup, enable: Boolean) {
        radioGroup.isEnabled = enable
        for (i in 0 until radioGroup.childCount) {
            radioGroup.getChildAt(i).isEnabled = enable
        }
    }
}
