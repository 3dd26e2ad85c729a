/*
 * Makes one request to the new-version endpoint; a higher versionCode opens UpdateDialog, and its
 * update action hands downloadPath to whichever app handles viewing it. Nothing is kept between
 * calls, so each checkUpdate asks the server again.
 */
package com.selmeria.fangxiuge.util

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.blankj.utilcode.util.LogUtils
import com.selmeria.base.AppConfig
import com.selmeria.base.http.HttpManager
import com.selmeria.base.http.RxResult
import com.selmeria.base.http.callback.RxCallback
import com.selmeria.fangxiuge.entity.VersionNewBean
import com.selmeria.fangxiuge.widget.UpdateDialog

/**
 * Asks the server for the newest version and offers it in UpdateDialog when its versionCode is above
 * the app's; below supportVersion the update is forced. Updating opens downloadPath.
 */
class UpdateManager(private val activity: Activity) {
    fun checkUpdate() {
        HttpManager.doGet(AppConfig.Api.GET_NEW_VERSION, mapOf(), object : RxCallback(activity, false) {
            override fun onSuccess(result: RxResult) {
                val activity = this@UpdateManager.activity
                val version = result.getData(VersionNewBean::class.java) ?: return
                val current = AppConfig.getVersionCode()
                // An equal or lower versionCode shows nothing, and neither does a finishing
                // activity. For example, current 12 and server 12 return here.
                if (version.versionCode <= current || activity.isFinishing) return
                // The force flag is current < supportVersion. For example, current 10 with
                // supportVersion 11 is forced, while current 11 is not.
                UpdateDialog(activity, version.remark, current < version.supportVersion, version.versionName,
                    object : UpdateDialog.OnUpdateListener {
                        override fun update() {
                            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(version.downloadPath))
                            // When no installed app can open the link, the tap does nothing.
                            if (intent.resolveActivity(activity.packageManager) != null) {
                                activity.startActivity(intent)
                            }
                        }
                    }).show()
            }

            override fun onError(code: Int, message: String?) {
                // Failures are only logged, and the user sees nothing.
                LogUtils.e("checkUpdate: $message")
            }
        })
    }
}
