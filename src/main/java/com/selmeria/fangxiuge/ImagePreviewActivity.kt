/*
 * Shows one image from a URL extra in a zoomable PhotoView. A tap closes the screen, and a long
 * press asks whether to save the image. launch puts the URL under the same key that initView
 * reads. Saving runs only after the storage permission check reports success, and it then hands
 * the PhotoView itself to the screenshot helper.
 */
package com.selmeria.fangxiuge

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import com.bumptech.glide.Glide
import com.github.chrisbanes.photoview.PhotoView
import com.selmeria.base.BaseActivity
import com.selmeria.base.util.CheckPermissionUtil
import com.selmeria.base.util.ScreenshotUtil
import com.selmeria.base.widget.NIOSDialog

class ImagePreviewActivity : BaseActivity() {
    override fun getContentViewId(): Int {
        return R.layout.activity_image_preview
    }

    override fun initView() {
        var pvImage: PhotoView = findViewById(R.id.pv_image)
        // Null if the extra is missing; the value is passed to Glide unchanged.
        var url = intent.getStringExtra("URL")
        pvImage.setOnClickListener {
            finish()
        }
        Glide.with(this).load(url).into(pvImage)
        pvImage.setOnLongClickListener { v ->
            NIOSDialog.Builder(this)
                .setTitle("提醒")
                .setMessage("是否保存该图片？")
                .setPositiveButton("确定", DialogInterface.OnClickListener { dialog, which ->
                    CheckPermissionUtil.checkStoragePermissions(this,
                        object : CheckPermissionUtil.CheckPermissionListener {
                            override fun onSuccess() {
                                ScreenshotUtil.saveScreenShotFromView(pvImage, this@ImagePreviewActivity)
                            }

                        })
                    // The dialog is dismissed right after the permission check starts, so the save
                    // can finish after the dialog is gone.
                    dialog?.dismiss()
                })
                .setNegativeButton("取消", DialogInterface.OnClickListener { dialog, which ->
                    dialog?.dismiss()
                }).create().show()
            // Returning true consumes the long press, so it does not also count as the click that
            // closes the screen.
            true
        }
    }

    override fun initData() {

    }

    companion object {
        @JvmStatic
        fun launch(context: Context, url: String) {
            val intent = Intent(context, ImagePreviewActivity::class.java)
            intent.putExtra("URL", url)
            context.startActivity(intent)
        }
    }
}
