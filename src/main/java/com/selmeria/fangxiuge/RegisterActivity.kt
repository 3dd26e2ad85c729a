/*
 * Registers an account from a phone number, an SMS code and a password. The get-code button checks
 * the phone and posts it to the send-SMS endpoint, and starts a countdown on that button once the
 * server accepts. The commit button checks every input again in a fixed order: agreement checkbox,
 * phone, code, then password length and strength. It then fetches an RSA public key through
 * PublicRSAUtils, and only inside that callback does it encrypt the password and post the
 * register-or-login request.
 */
package com.selmeria.fangxiuge

import android.content.Context
import android.content.Intent
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.selmeria.base.AppConfig
import com.selmeria.base.BaseActivity
import com.selmeria.base.entity.PublicKeyVO
import com.selmeria.base.http.HttpManager
import com.selmeria.base.http.RxResult
import com.selmeria.base.http.callback.RxCallback
import com.selmeria.base.util.PublicRSAUtils
import com.selmeria.base.util.RSAUtil
import com.selmeria.base.util.StringUtils
import com.selmeria.fangxiuge.util.CountDownTimerUtil
import com.selmeria.fangxiuge.util.PasswordUtil
import java.util.LinkedHashMap

class RegisterActivity : BaseActivity() {

    private lateinit var etPhone: EditText
    private lateinit var etVerify: EditText
    private lateinit var etSecret: EditText
    /**
     * Shared by the send-code listener and the CountDownTimerUtil started after a successful send.
     */
    lateinit var tvGetCode: TextView
    private lateinit var tvCommit: TextView


    private lateinit var cbConfirm: CheckBox

    companion object {

        fun launch(context: Context) {
            val intent = Intent(context, RegisterActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun getContentViewId() = R.layout.activity_register
    override fun initView() {
        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }
        val tvProtocol = findViewById<TextView>(R.id.tv_protocol)
        // Rendered from the HTML in AppConstant.PRIVACY so its markup shows as styled text next to
        // the checkbox.
        tvProtocol.text = (Html.fromHtml(AppConstant.PRIVACY))
        etPhone = findViewById(R.id.et_phone)
        etVerify = findViewById(R.id.et_verify_code)
        etSecret = findViewById(R.id.et_secret)

        tvGetCode = findViewById(R.id.tv_get_code)
        tvCommit = findViewById(R.id.tv_commit)

        cbConfirm = findViewById(R.id.cb_confirm)

        tvGetCode.setOnClickListener {

            // Spaces are removed everywhere, not only at the ends, so an input like "138 0000
            // 0000" is checked and sent as 13800000000.
            val phone = etPhone.text.toString().trim().replace(" ", "")
            if (TextUtils.isEmpty(phone)) {
                showToast(R.string.tip_phone)
                tvGetCode.isEnabled = true
                return@setOnClickListener
            }
            if (!StringUtils.checkPhoneNumber(phone)) {
                showToast(R.string.tip_phonewrong)
                tvGetCode.isEnabled = true
                return@setOnClickListener
            }

            val params: MutableMap<String, Any> = LinkedHashMap()
            params["phone"] = phone
            HttpManager.doPostJson(
                AppConfig.Api.POST_SEND_SMS_CODE,
                params,
                object : RxCallback(this, true) {
                    override fun onSuccess(result: RxResult?) {
                        showToast("验证码已发送")
                        // The countdown starts only after the server confirms the send; on error
                        // only the message is shown.
                        CountDownTimerUtil(tvGetCode).start()
                    }

                    override fun onError(errorCode: Int, errorMsg: String) {
                        showToast(errorMsg)

                    }
                })

        }
        tvCommit.setOnClickListener {

            // The checkbox is tested first, so no other input is checked until the agreement is
            // ticked.
            if (!cbConfirm.isChecked) {
                showToast("请勾选同意用户协议和隐私政策")
                return@setOnClickListener
            }

            val phone = etPhone.text.toString().trim().replace(" ", "")
            if (TextUtils.isEmpty(phone)) {
                showToast(R.string.tip_phone)
                tvGetCode.isEnabled = true
                return@setOnClickListener
            }
            if (!StringUtils.checkPhoneNumber(phone)) {
                showToast(R.string.tip_phonewrong)
                tvGetCode.isEnabled = true
                return@setOnClickListener
            }

            val verifyCode = etVerify.text.toString().trim()
            if (verifyCode.isBlank()) {
                showToast(R.string.tip_valid_code)
                return@setOnClickListener
            }

            val pwd = etSecret.text.toString().trim()
            // Length is measured after trimming and must be 6 to 20 inclusive, so a 5- or
            // 21-character password stops here before the strength rule runs.
            if (pwd.length < 6 || pwd.length > 20) {
                showToast(R.string.tip_valid_password)
                return@setOnClickListener
            }
            if (!PasswordUtil.validatePassword(pwd)) {
                showToast("密码长度不低于6位，至少包含大写字母、小写字母、数字特殊字符中的两类")
                return@setOnClickListener
            }

            // A key is fetched on every commit tap, and the register request is sent only from its
            // success callback, so a key failure shows its message and sends nothing.
            PublicRSAUtils.getRSAConstant(this@RegisterActivity, object : PublicRSAUtils.CallBack {

                override fun onSuccess(keyData: PublicKeyVO) {
                    val params: MutableMap<String, Any> = LinkedHashMap()
                    params["phone"] = phone
                    params["verifyCode"] = verifyCode
                    // Only the password is encrypted with the fetched key; phone and code are sent
                    // as plain values.
                    params["password"] =
                        RSAUtil.encryptWithPublicKey(pwd, keyData.publicKey)
                    HttpManager.doPostJson(
                        AppConfig.Api.POST_REGISTER_OR_LOGIN,
                        params,
                        object : RxCallback(this@RegisterActivity, false) {
                            override fun onSuccess(result: RxResult?) {
                                showToast("注册成功")
                                finish()
                            }

                            override fun onError(errorCode: Int, errorMsg: String) {
                                showToast(errorMsg)
                            }
                        })

                }

                override fun onError(errorCode: Int, errorMsg: String?) {
                    showToast(errorMsg)
                }
            })
        }
    }

    override fun initData() {
    }

}
