/*
 * Loads the logged-in user's real-name verification record when the screen opens; a record that
 * was already submitted is shown read-only, and otherwise the form stays open to fill in. Tapping
 * either ID-card image runs a permission check, then a single-image picker, then an upload. The
 * returned URL goes into photoFront or photoBack, and the picked local file is shown in the image
 * view. submit checks the four inputs in order and posts them together with the user id. The two
 * URL fields are the only state shared between upload and submit, so submit cannot send anything
 * until both sides have uploaded.
 */
package com.selmeria.fangxiuge.user

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.config.SelectModeConfig
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.selmeria.base.AppConfig
import com.selmeria.base.BaseActivity
import com.selmeria.base.entity.LoginInfoUtil
import com.selmeria.base.http.HttpManager
import com.selmeria.base.http.RxResult
import com.selmeria.base.http.callback.RxCallback
import com.selmeria.base.util.CheckPermissionUtil
import com.selmeria.base.util.GlideEngine
import com.selmeria.base.util.ImageUtil
import com.selmeria.base.util.UploadHelper
import com.selmeria.fangxiuge.R
import com.selmeria.fangxiuge.entity.VertifyUser
import java.io.File

/**
 * 实名认证: name, ID number and both sides of the ID card, or the state of an earlier submission.
 */
class IdentityCertificateActivity : BaseActivity() {

    /**
     * These lateinit views are assigned in initView, and the callbacks below read them, so they
     * must be assigned before any answer arrives; reading a lateinit field earlier throws.
     */
    private lateinit var tvStatus: TextView
    private lateinit var etName: EditText
    private lateinit var etCardNo: EditText
    private lateinit var ivFront: ImageView
    private lateinit var ivBack: ImageView
    private lateinit var tvCommit: TextView

    /**
     * These hold the uploaded URLs and are set only in onSingleFileUploaded. Empty means that side
     * is not uploaded yet. Picking the same side again replaces the stored URL.
     */
    private var photoFront = ""
    private var photoBack = ""

    override fun getContentViewId(): Int = R.layout.activity_identity_certificate

    override fun initView() {
        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }
        tvStatus = findViewById(R.id.tv_ic_status)
        etName = findViewById(R.id.et_name)
        etCardNo = findViewById(R.id.et_card_no)
        ivFront = findViewById(R.id.iv_front_idcard)
        ivBack = findViewById(R.id.iv_back_idcard)
        tvCommit = findViewById(R.id.tv_commit)
        // The Boolean picks the side: true means the portrait side (ivFront, photoFront) and false
        // means the emblem side.
        ivFront.setOnClickListener { selectPhoto(true) }
        ivBack.setOnClickListener { selectPhoto(false) }
        tvCommit.setOnClickListener { submit() }
    }

    override fun initData() {
        val params = mutableMapOf<String, Any>()
        params["userId"] = LoginInfoUtil.getLoginInfo().userId
        HttpManager.doGet(AppConfig.Api.GET_APPROVE_REAL_NAME_VERIFY, params, object : RxCallback(this, false) {
            override fun onSuccess(result: RxResult) {
                // With no data, the editable form is left as it is.
                val user = result.getData(VertifyUser::class.java) ?: return
                // 0 = not verified (the form stays open), 1 = under review, 2 = verified.
                if (user.verificationStatus == 0) return
                // Any status other than 0 and 2 also shows the under-review text. For example,
                // status 1 shows 实名认证审核中.
                tvStatus.text = if (user.verificationStatus == 2) "已认证" else "实名认证审核中"
                etName.setText(user.realName)
                etCardNo.setText(user.idCard)
                ImageUtil.load(this@IdentityCertificateActivity, ivFront, user.photoFront)
                ImageUtil.load(this@IdentityCertificateActivity, ivBack, user.photoBack)
                // Disabled views ignore touch clicks, so selectPhoto can no longer start. Hiding
                // commit removes submit, so a record shown here cannot be sent again from this
                // screen.
                listOf(etName, etCardNo, ivFront, ivBack).forEach { it.isEnabled = false }
                tvCommit.visibility = View.GONE
            }

            override fun onError(errorCode: Int, errorMsg: String?) {
                showToast(errorMsg)
            }
        })
    }

    private fun selectPhoto(front: Boolean) {
        // The picker opens only from the listener's onSuccess.
        CheckPermissionUtil.checkTakePicturePermisions(this, object : CheckPermissionUtil.CheckPermissionListener {
            override fun onSuccess() {
                PictureSelector.create(this@IdentityCertificateActivity)
                    .openGallery(SelectMimeType.ofImage())
                    .setImageEngine(GlideEngine.createGlideEngine())
                    .setSelectionMode(SelectModeConfig.SINGLE)
                    .isDisplayCamera(true)
                    .forResult(object : OnResultCallbackListener<LocalMedia> {
                        override fun onResult(result: ArrayList<LocalMedia>?) {
                            // A cancelled pick or an empty result stops here, and nothing is
                            // uploaded.
                            val media = result?.firstOrNull() ?: return
                            upload(File(media.realPath), front)
                        }

                        override fun onCancel() {
                        }
                    })
            }
        })
    }

    /**
     * A new UploadHelper is made for each pick. The captured front flag sends the answer to the
     * right side, even if the other side was picked in the meantime.
     */
    private fun upload(file: File, front: Boolean) {
        val uploadHelper = UploadHelper(this)
        uploadHelper.setUploadListener(object : UploadHelper.UploadListener {
            override fun onSingleFileUploaded(local: File, resultUrl: String) {
                if (front) photoFront = resultUrl else photoBack = resultUrl
                // The view shows the local file, not the uploaded URL.
                ImageUtil.load(this@IdentityCertificateActivity, if (front) ivFront else ivBack, local)
            }

            override fun onAllFilesUploaded(record: Any?, uploadResult: MutableMap<File, String>) {
            }

            override fun onUploadError(record: Any?, error: String?) {
                // After an error, that side's stored URL keeps its earlier value, which is empty
                // or the last successful upload.
                showToast(error)
            }
        })
        uploadHelper.upload(listOf(file))
    }

    private fun submit() {
        // Trimming makes a whitespace-only entry count as empty.
        val name = etName.text.toString().trim()
        val cardNo = etCardNo.text.toString().trim()
        // Only the first failing check shows its toast. For example, with a name, no card number
        // and no photos, only 请输入身份证号码 appears.
        when {
            name.isEmpty() -> showToast("请输入真实姓名")
            cardNo.isEmpty() -> showToast("请输入身份证号码")
            photoFront.isEmpty() -> showToast("请上传身份证人像面")
            photoBack.isEmpty() -> showToast("请上传身份证国徽面")
            else -> {
                val params = mutableMapOf<String, Any>()
                params["userId"] = LoginInfoUtil.getLoginInfo().userId
                params["realName"] = name
                params["idCard"] = cardNo
                params["photoFront"] = photoFront
                params["photoBack"] = photoBack
                HttpManager.doPostJson(AppConfig.Api.POST_SUBMIT_REAL_NAME_VERIFY, params, object : RxCallback(this, true) {
                    // Finishing on success means the next opening goes through initData, which
                    // shows the submitted record as under review.
                    override fun onSuccess(result: RxResult?) {
                        showToast("提交成功")
                        finish()
                    }

                    override fun onError(errorCode: Int, errorMsg: String?) {
                        showToast(errorMsg)
                    }
                })
            }
        }
    }

    companion object {
        fun launch(context: Context, type: Int) {
            val intent = Intent(context, IdentityCertificateActivity::class.java)
            // The type goes under the "TYPE" extra of the intent.
            intent.putExtra("TYPE", type)
            context.startActivity(intent)
        }
    }
}
