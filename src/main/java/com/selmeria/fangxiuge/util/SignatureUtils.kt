package com.selmeria.fangxiuge.util

import android.app.Activity
import com.kyanogen.signatureview.SignatureView
import com.selmeria.base.util.UploadHelper

object SignatureUtils {
    fun saveBitmapAndUpload(activity: Activity, signatureView: SignatureView, listener: UploadHelper.UploadListener) {
    }
}
