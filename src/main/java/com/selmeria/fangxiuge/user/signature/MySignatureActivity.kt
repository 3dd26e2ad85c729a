/*
 * Shows the logged-in user's saved signature image, or an empty state with an add button, and
 * reloads it from the server each time the screen resumes. The add button opens
 * SignaturePersonalActivity for drawing; the new signature appears here because onResume runs
 * getData again when that screen closes, not through its returned result. The delete icon asks for
 * confirmation in a dialog, sends a delete request for the user, and reloads on success. getData
 * switches the empty layout, the content layout and the delete icon together, so the icon is
 * visible only while a signature exists.
 */
package com.selmeria.fangxiuge.user.signature

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import com.selmeria.base.AppConfig
import com.selmeria.base.BaseActivity
import com.selmeria.base.entity.LoginInfoUtil
import com.selmeria.base.http.HttpManager
import com.selmeria.base.http.RxResult
import com.selmeria.base.http.callback.RxCallback
import com.selmeria.base.util.ImageUtil
import com.selmeria.base.widget.NIOSDialog
import com.selmeria.fangxiuge.R
import com.selmeria.fangxiuge.entity.UserSignatureVO

/**
 * 我的签名
 */
class MySignatureActivity : BaseActivity() {

    private lateinit var btnAdd: Button
    /**
     * Shown only while getData finds a signature, so a delete can only be started for a signature
     * that is displayed.
     */
    lateinit var ivDelete: ImageView
    lateinit var ivSign: ImageView
    lateinit var layoutContent: LinearLayout
    lateinit var layoutEmpty: LinearLayout

    companion object {
        /**
         * Starts this screen with no extras; it needs nothing beyond the stored login info.
         */
        fun launch(context: Context) {
            val intent = Intent(context, MySignatureActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_my_signature
    }

    override fun initView() {
        findViewById<View>(R.id.iv_back).setOnClickListener {
            finish()
        }
        ivSign = findViewById(R.id.iv_sign)
        ivDelete = findViewById(R.id.iv_delete)
        layoutContent = findViewById(R.id.ll_content)
        layoutEmpty = findViewById(R.id.ll_empty)
        btnAdd = findViewById(R.id.btn_add)
        btnAdd.setOnClickListener{
            // Passes position 0, which the drawing screen echoes back as "POS" in its result.
            SignaturePersonalActivity.launch(this, 0)
        }
        ivDelete.setOnClickListener{
            NIOSDialog.Builder(this)
                .setTitle("是否确定删除签名")
                .setNegativeButton("取消", { dialog, which ->
                    dialog.dismiss()
                })
                .setPositiveButton("确定", { dialog, which ->
                    dialog.dismiss()
                    // The dialog is dismissed before the request starts, so it is already gone
                    // when the success toast or error toast appears.
                    deleteSign()
                }).create().show()
        }
    }

    override fun initData() {
    }

    override fun onResume() {
        super.onResume()
        // initData is empty, so this is the only place the signature loads: on first display and
        // again after returning from the drawing screen.
        getData()
    }

    private fun deleteSign() {
        val param: MutableMap<String, Any> = LinkedHashMap()
        param["userId"] = LoginInfoUtil.getLoginInfo().userId
        HttpManager.doGet(AppConfig.Api.GET_DELETE_SIGN,
            param,
            object : RxCallback(this, false) {
                override fun onSuccess(result: RxResult?) {
                    showToast("删除成功")
                    // Reloading after the delete switches the screen to its empty layout if the
                    // server now returns no signature.
                    getData()
                }

                override fun onError(errorCode: Int, errorMsg: String?) {
                    showToast(errorMsg)
                }
            })
    }

    internal fun getData() {
        val param: MutableMap<String, Any> = LinkedHashMap()
        param["userId"] = LoginInfoUtil.getLoginInfo().userId
        HttpManager.doGet(AppConfig.Api.GET_VIEW_SIGN,
            param,
            object : RxCallback(this, false) {
                override fun onSuccess(result: RxResult) {
                    val userSign = result.getData(UserSignatureVO::class.java)
                    // A null result means the user has no stored signature, so the empty layout
                    // with its add button is shown.
                    if (userSign == null) {
                        layoutEmpty.visibility = View.VISIBLE
                        layoutContent.visibility = View.GONE
                        ivDelete.visibility = View.GONE
                    } else {
                        layoutEmpty.visibility = View.GONE
                        layoutContent.visibility = View.VISIBLE
                        ImageUtil.load(activity, ivSign, userSign.signatureUrl)
                        ivDelete.visibility = View.VISIBLE
                    }


                }

                override fun onError(errorCode: Int, errorMsg: String?) {
                    showToast(errorMsg)
                }
            })
    }
}
