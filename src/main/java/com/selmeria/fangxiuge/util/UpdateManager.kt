package com.selmeria.fangxiuge.util

import android.app.Activity

class UpdateManager(private val activity: Activity) {
    fun checkUpdate() {
    }
}
