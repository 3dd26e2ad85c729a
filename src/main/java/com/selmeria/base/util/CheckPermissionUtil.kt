/*
 * Gates storage, camera and location features behind Android runtime permissions, calling the
 * caller's listener only once the needed permissions are held. Each check first asks
 * PermissionUtil; if the permissions are granted it calls onSuccess at once. Otherwise it shows an
 * explanatory NIOSDialog whose positive button triggers an RxPermissions request. A denied request
 * leads to a second dialog that can open the app's system settings page. Refusal and cancellation
 * reach the listener by no path, so callers get no callback in those cases.
 */
package com.selmeria.base.util

import android.Manifest
import androidx.fragment.app.FragmentActivity
import com.selmeria.base.widget.NIOSDialog
import com.tbruyelle.rxpermissions3.RxPermissions

object CheckPermissionUtil {
    /**
     * Requires both read and write external storage; if already held, onSuccess runs synchronously
     * on the calling thread, otherwise it can only run later from the permission subscription.
     */
    fun checkStoragePermissions(mContext: FragmentActivity, listener: CheckPermissionListener) {
        if (PermissionUtil.checkSelfPermissions(
                mContext,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        ) {
            listener.onSuccess()
        } else {
            // The rationale dialog comes first; cancelling it just dismisses, so nothing is
            // requested and the listener is not called.
            NIOSDialog.Builder(mContext)
                .setTitle("提醒")
                .setMessage("该操作需要申请存储权限，以实现图片存储功能")
                .setPositiveButton("去设置") { di, i ->
                    di.dismiss()
                    // RxPermissions bound to this activity emits one Boolean, true only when every
                    // listed permission is granted, so a partial grant is treated as denial.
                    RxPermissions(mContext)
                        .request(
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        )
                        .subscribe { aBoolean ->
                            if (aBoolean) {
                                listener.onSuccess()
                            } else {
                                // Any refusal ends here; the positive button opens the app's
                                // system settings page, and returning from it neither re-checks
                                // nor calls the listener, so the user has to start the action
                                // again.
                                NIOSDialog.Builder(mContext)
                                    .setTitle("提醒")
                                    .setMessage("未允许存储功能权限，该功能暂不可用")
                                    .setPositiveButton("去设置") { dial, i ->
                                        dial.dismiss()
                                        PermissionUtil.startApplicationDetailsSettings(
                                            mContext,
                                            0
                                        )
                                    }
                                    .setNegativeButton("取消") { dial, i ->
                                        dial.dismiss()
                                    }
                                    .create().show()
                            }
                        }

                    di.dismiss()
                }
                .setNegativeButton("取消") { di, i -> di.dismiss() }
                .create().show()
        }

    }

    /**
     * Requires camera plus both storage permissions; the request below lists them in another
     * order, which does not matter because RxPermissions reports one combined result.
     */
    fun checkTakePicturePermisions(mContext: FragmentActivity, listener: CheckPermissionListener) {
        if (PermissionUtil.checkSelfPermissions(
                mContext,
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
            )
        ) {
            listener.onSuccess()
        } else {
            NIOSDialog.Builder(mContext)
                .setTitle("提醒")
                .setMessage("该操作需要申请相机和存储权限，以实现拍照和选取图片功能")
                .setPositiveButton("去设置") { di, i ->
                    di.dismiss()
                    RxPermissions(mContext)
                        .request(
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA
                        )
                        .subscribe { aBoolean ->
                            if (aBoolean) {
                                // Reached only when all three permissions are granted.
                                listener.onSuccess()
                            } else {
                                // Same refusal path as the storage check, with its own message.
                                NIOSDialog.Builder(mContext)
                                    .setTitle("提醒")
                                    .setMessage("未允许拍照存储功能权限，该功能暂不可用")
                                    .setPositiveButton("去设置") { dial, i ->
                                        dial.dismiss()
                                        PermissionUtil.startApplicationDetailsSettings(
                                            mContext,
                                            0
                                        )
                                    }
                                    .setNegativeButton("取消") { dial, i ->
                                        dial.dismiss()
                                    }
                                    .create().show()
                            }
                        }

                }
                .setNegativeButton("取消") { di, i -> di.dismiss() }
                .create().show()
        }
    }

    /**
     * Requires both fine and coarse location, following the same check, rationale, request and
     * settings path as the other methods.
     */
    fun checkLocationPermission(mContext: FragmentActivity, listener: CheckPermissionListener) {
        if (PermissionUtil.checkSelfPermissions(
                mContext,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
            )
        ) {
            listener.onSuccess()
        } else {
            NIOSDialog.Builder(mContext)
                .setTitle("提醒")
                .setMessage("该操作需要申请定位权限，以获取您的在线位置")
                .setPositiveButton("去设置") { di, i ->
                    di.dismiss()
                    RxPermissions(mContext)
                        .request(
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION
                        )
                        .subscribe { aBoolean ->
                            if (aBoolean) {
                                listener.onSuccess()
                            } else {
                                NIOSDialog.Builder(mContext)
                                    .setTitle("提醒")
                                    .setMessage("未允许定位权限，该功能暂不可用")
                                    .setPositiveButton("去设置") { dial, i ->
                                        dial.dismiss()
                                        PermissionUtil.startApplicationDetailsSettings(
                                            mContext,
                                            0
                                        )
                                    }
                                    .setNegativeButton("取消") { dial, i ->
                                        dial.dismiss()
                                    }
                                    .create().show()
                            }
                        }
                }
                .setNegativeButton("取消") { di, i -> di.dismiss() }
                .create().show()
        }
    }


    /**
     * Only success is reported; refusal and cancel are handled inside the dialogs, so a caller
     * cannot tell a declined request from one still pending.
     */
    interface CheckPermissionListener{
        fun onSuccess()
    }
}
