/*
 * Checks runtime permissions and sends the user to this app's page in the system settings.
 */
package com.selmeria.base.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.core.content.ContextCompat

object PermissionUtil {

    /**
     * True only when every listed permission is granted.
     */
    @JvmStatic
    fun checkSelfPermissions(context: Context, vararg permissions: String): Boolean {
        // When no permissions are passed, all() on the empty array returns true.
        return permissions.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }
    }

    /**
     * Opens this app's details page in the system settings.
     */
    @JvmStatic
    fun startApplicationDetailsSettings(activity: Activity, requestCode: Int) {
        // The package: URI selects this app's own details page.
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.packageName))
        // When the user comes back, the activity's onActivityResult receives requestCode.
        activity.startActivityForResult(intent, requestCode)
    }
}
