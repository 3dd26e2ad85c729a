/*
 * Lets the user draw a signature on a SignatureView, clear it, or confirm it. Confirm checks
 * storage permissions first, then SignatureUtils saves the drawing and uploads it, reporting back
 * through an UploadHelper.UploadListener. Each uploaded file URL is posted with the user id to the
 * create-signature API. When that call succeeds, the screen returns RESULT_OK with the URL and the
 * position it was started with, then finishes.
 */
package com.selmeria.fangxiuge.user.signature

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import com.selmeria.base.AppConfig
import com.selmeria.base.BaseActivity
import com.selmeria.base.entity.LoginInfoUtil
import com.selmeria.base.http.HttpManager
import com.selmeria.base.http.RxResult
import com.selmeria.base.http.callback.RxCallback
import com.selmeria.base.util.CheckPermissionUtil
import com.selmeria.base.util.UploadHelper
import com.selmeria.fangxiuge.R
import com.selmeria.fangxiuge.util.SignatureUtils
import com.kyanogen.signatureview.SignatureView
import me.jessyan.autosize.internal.CancelAdapt
import java.io.File

/**
 * 电子签名
 *
 * Implements CancelAdapt, so AutoSize screen adaptation is turned off for this screen.
 */
class SignaturePersonalActivity : BaseActivity(), CancelAdapt {

    private lateinit var viewSignature: SignatureView
    private lateinit var btnCancel: Button
    private lateinit var btnConfirm: Button

    /**
     * Read from the "POS" extra in initData and returned unchanged in the result, so a caller can
     * match the result to the position it passed in.
     */
    var pos: Int = 0

    companion object {
        /**
         * Request code for startActivityForResult; callers compare against it in their result
         * handling.
         */
        const val CODE = 1101

        @JvmStatic
        fun launch(
            context: Activity,
            pos: Int,
        ) {
            val intent = Intent(context, SignaturePersonalActivity::class.java)
            intent.putExtra("POS", pos)
            // An Activity is needed, not a plain Context, because the result is delivered back to
            // the caller.
            context.startActivityForResult(intent, CODE)
        }
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_signature_personal
    }

    override fun initView() {
        findViewById<View>(R.id.iv_back).setOnClickListener {
            finish()
        }
        viewSignature = findViewById(R.id.view_signature)
        btnCancel = findViewById(R.id.btn_cancel)
        btnConfirm = findViewById(R.id.btn_confirm)

        btnCancel.setOnClickListener {
            // Only wipes the drawing; the screen stays open so the user can draw again.
            viewSignature.clearCanvas()
        }

        btnConfirm.setOnClickListener {
            CheckPermissionUtil.checkStoragePermissions(this, object : CheckPermissionUtil.CheckPermissionListener {
                override fun onSuccess() {
                    // Saving and uploading start only after the permission check reports success.
                    saveBitmapAndUpload()
                }
            })
        }
    }

    override fun initData() {
        pos = intent.getIntExtra("POS", 0)
    }

    internal fun saveBitmapAndUpload() {
        SignatureUtils.saveBitmapAndUpload(this, viewSignature, object : UploadHelper.UploadListener {
            override fun onAllFilesUploaded(recordInfo: Any?, fileUrlMap: MutableMap<File, String>) {

            }

            override fun onUploadError(recordInfo: Any?, errorMsg: String?) {
                showToast(errorMsg)
            }

            override fun onSingleFileUploaded(file: File?, url: String?) {
                // A null URL means there is nothing to store, so the create-signature request is
                // not sent.
                if (url == null) return
                // This runs once for each single-file upload callback, so each uploaded URL is
                // posted on its own.
                uploadSign(url)
            }
        })

    }

    private fun uploadSign(signatureUrl: String) {
        var param: MutableMap<String, Any> = LinkedHashMap()
        param["userId"] = LoginInfoUtil.getLoginInfo().userId
        param["signatureUrl"] = signatureUrl
        HttpManager.doPostJson(
            AppConfig.Api.POST_CREATE_SIGN,
            param,
            object : RxCallback(this, true) {
                override fun onSuccess(result: RxResult?) {
                    val intent = Intent()
                    // The caller reads back the uploaded URL under "URL" and its position under
                    // "POS", the value read in initData (0 if it was missing).
                    intent.putExtra("URL", signatureUrl)
                    intent.putExtra("POS", pos)
                    // The result is set before finish() so the calling activity receives it.
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }

                override fun onError(errorCode: Int, errorMsg: String?) {
                    showToast(errorMsg)
                }
            })
    }
}
