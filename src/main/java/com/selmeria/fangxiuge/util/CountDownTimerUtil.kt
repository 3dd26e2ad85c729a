package com.selmeria.fangxiuge.util

import android.os.CountDownTimer
import android.widget.TextView
import com.selmeria.fangxiuge.R

/**
 * 60-second countdown on a "get code" button: disabled while it runs, showing the seconds left.
 */
class CountDownTimerUtil(private val tvGetCode: TextView) : CountDownTimer(60_000, 1_000) {

    override fun onTick(millisUntilFinished: Long) {
        tvGetCode.isEnabled = false
        tvGetCode.text = tvGetCode.context.getString(R.string.verify_code_rule, (millisUntilFinished / 1000).toInt())
    }

    override fun onFinish() {
        tvGetCode.isEnabled = true
        tvGetCode.text = tvGetCode.context.getString(R.string.get_verify_code_again)
    }
}
