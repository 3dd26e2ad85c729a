/*
 * Resets a forgotten password in two user-driven steps. Tapping the get-code view checks the phone
 * number and posts it to request an SMS code, and only after that succeeds does it start
 * CountDownTimerUtil on the same view. Tapping commit re-checks the phone, then the code, the
 * password length and PasswordUtil rules, and the confirmation match. It then fetches an RSA
 * public key, encrypts the password with it, and posts phone, code and ciphertext. On success the
 * screen closes. The views are bound in initView, and both listeners rely on that binding.
 */
package com.selmeria.fangxiuge

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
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

class ForgetPasswordActivity : BaseActivity() {
    companion object {
        /**
         * Entry point that starts this screen from any Context through an explicit Intent.
         */
        fun launch(context: Context) {
            val intent = Intent(context, ForgetPasswordActivity::class.java)
            context.startActivity(intent)
        }
    }

    /**
     * All lateinit views are bound in initView, and reading one before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var etPhone: EditText
    private lateinit var etVerify: EditText
    private lateinit var etSecret: EditText
    private lateinit var etSecretRe: EditText
    lateinit var tvGetCode: TextView
    private lateinit var tvCommit: TextView
    override fun getContentViewId(): Int {
        return R.layout.activity_forget_password
    }

    override fun initView() {
        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }
        etPhone = findViewById(R.id.et_phone)
        etVerify = findViewById(R.id.et_verify_code)
        etSecret = findViewById(R.id.et_secret)
        etSecretRe = findViewById(R.id.et_secret_re)
        tvGetCode = findViewById(R.id.tv_get_code)
        tvCommit = findViewById(R.id.tv_commit)
        tvGetCode.setOnClickListener {
            // Trimming and then removing inner spaces normalizes input, e.g. " 139 1234 " becomes
            // "1391234", before the empty and format checks.
            val phone: String = etPhone.text.toString().trim().replace(" ", "")
            // Both checks run before any network call, so invalid input only shows a toast.
            if (TextUtils.isEmpty(phone)) {
                showToast(R.string.tip_phone)
                tvGetCode.isEnabled = true
                return@setOnClickListener
            } else if (!StringUtils.checkPhoneNumber(phone)) {
                showToast(R.string.tip_phonewrong)
                tvGetCode.isEnabled = true
                return@setOnClickListener
            }
            val map = LinkedHashMap<String, Any?>()
            map["phone"] = phone
            HttpManager.doPostJson(AppConfig.Api.POST_SEND_SMS_CODE, map, object : RxCallback(this, true) {
                override fun onSuccess(result: RxResult) {
                    showToast("验证码已发送")
                    // The countdown starts only after the server accepts the request; on error
                    // only the message is shown.
                    CountDownTimerUtil(tvGetCode).start()
                }

                override fun onError(errorCode: Int, errorMsg: String?) {
                    showToast(errorMsg)
                }
            })
        }

        tvCommit.setOnClickListener {
            // Normalized the same way as in the code request, so the same typed number yields the
            // same phone value in both requests.
            val phone: String = etPhone.text.toString().trim().replace(" ", "")
            if (TextUtils.isEmpty(phone)) {
                showToast(R.string.tip_phone)
                tvGetCode.isEnabled = true
                return@setOnClickListener
            } else if (!StringUtils.checkPhoneNumber(phone)) {
                showToast(R.string.tip_phonewrong)
                tvGetCode.isEnabled = true
                return@setOnClickListener
            }
            val verifyCode = etVerify.text.toString().trim()
            // A blank code stops here; the code itself is checked only by the server.
            if (verifyCode.isBlank()) {
                showToast(R.string.tip_valid_code)
                return@setOnClickListener
            }
            val secret = etSecret.text.toString().trim()
            // Bounds are inclusive on the trimmed text: 5 characters are rejected and 6 or 20 pass
            // on to the PasswordUtil rule check.
            if (secret.length < 6 || secret.length > 20) {
                showToast(R.string.tip_valid_password)
                return@setOnClickListener
            } else if (!PasswordUtil.validatePassword(secret)) {
                showToast("密码长度不低于6位，至少包含大写字母、小写字母、数字特殊字符中的两类")
                return@setOnClickListener
            }
            val secretRe = etSecretRe.text.toString().trim()
            // The confirmation field gets the same length check first, then must equal the
            // password exactly via TextUtils.equals.
            if (secretRe.length < 6 || secretRe.length > 20) {
                showToast(R.string.tip_valid_password)
                return@setOnClickListener
            } else if (!TextUtils.equals(secretRe, secret)) {
                showToast("密码不一致，请检查")
                return@setOnClickListener
            }
            // A key is fetched on every submit. The reset request is sent only from this success
            // callback, so a key failure shows its message and nothing else is posted.
            PublicRSAUtils.getRSAConstant(this, object : PublicRSAUtils.CallBack {
                override fun onSuccess(keyData: PublicKeyVO) {
                    val map = LinkedHashMap<String, Any>()
                    map["phone"] = phone
                    map["verifyCode"] = verifyCode
                    // Only the password is encrypted with the fetched key; phone and verifyCode
                    // are sent as entered.
                    map["password"] =
                        RSAUtil.encryptWithPublicKey(secret, keyData.publicKey)

                    HttpManager.doPostJson(AppConfig.Api.POST_RESET_PASSWORD, map, object : RxCallback(this@ForgetPasswordActivity, true) {
                        override fun onSuccess(result: RxResult) {
                            showToast("重置成功")
                            // Closes the screen only after the server accepts the reset; on error
                            // the form stays filled in for another try.
                            finish()
                        }

                        override fun onError(errorCode: Int, errorMsg: String?) {
                            showToast(errorMsg)
                        }
                    })
                }

                // Error from the key fetch, not from the reset request.
                override fun onError(errorCode: Int, errorMsg: String?) {
                    showToast(errorMsg)
                }
            })
        }
    }

    override fun initData() {}
}
