package com.selmeria.base.util

import android.app.Activity
import android.content.ContentValues
import android.graphics.Bitmap
import android.graphics.Canvas
import android.provider.MediaStore
import android.view.View
import com.blankj.utilcode.util.LogUtils

object ScreenshotUtil {

    /**
     * Saves the whole window of the activity to the gallery.
     */
    @JvmStatic
    fun saveScreenshotFromActivity(activity: Activity) {
        saveScreenShotFromView(activity.window.decorView, activity)
    }

    /**
     * Draws the view into a bitmap and saves it to the gallery as a PNG, then tells the user how it went.
     */
    @JvmStatic
    fun saveScreenShotFromView(view: View, activity: Activity) {
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val values = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, "screenshot_${System.currentTimeMillis()}.png")
            put(MediaStore.Images.Media.MIME_TYPE, "image/png")
        }
        val resolver = activity.contentResolver
        val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
        val saved = try {
            uri != null && resolver.openOutputStream(uri)?.use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) } == true
        } catch (e: Exception) {
            LogUtils.e(e)
            false
        }
        ToastUtil.showToast(if (saved) "已保存到相册" else "保存失败")
    }
}
