package com.selmeria.fangxiuge.util

import android.app.Activity
import android.graphics.Bitmap
import com.kyanogen.signatureview.SignatureView
import com.selmeria.base.util.ToastUtil
import com.selmeria.base.util.UploadHelper
import java.io.File
import java.io.FileOutputStream

object SignatureUtils {
    /**
     * Saves the drawn signature as a PNG in the cache dir and uploads it; the listener hears the
     * upload. Nothing drawn only shows a toast.
     */
    fun saveBitmapAndUpload(activity: Activity, signatureView: SignatureView, listener: UploadHelper.UploadListener) {
        if (signatureView.isBitmapEmpty) {
            ToastUtil.showToast("请先签名")
            return
        }
        val file = File(activity.cacheDir, "signature_${System.currentTimeMillis()}.png")
        FileOutputStream(file).use { signatureView.signatureBitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val uploadHelper = UploadHelper(activity)
        uploadHelper.setUploadListener(listener)
        uploadHelper.upload(listOf(file))
    }
}
