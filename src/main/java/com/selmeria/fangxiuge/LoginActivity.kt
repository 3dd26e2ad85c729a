/*
 * Runs a phone-number login screen with two modes, SMS code and password, chosen by loginType.
 * Tapping the mode label flips loginType and refreshType shows the matching inputs. Typing a
 * number, or restoring the last used one in initData, fills the password field with any password
 * stored for that number. The commit button checks the agreement box and the phone, then either
 * fetches a public key and posts the password through RSAUtil.encryptWithPublicKey, or posts the
 * code directly. Both success paths pass the server result to dealLoginAction, which saves the
 * session and routes by the returned user types.
 */
package com.selmeria.fangxiuge

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.Html
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.selmeria.base.AppConfig
import com.selmeria.base.BaseActivity
import com.selmeria.base.entity.LoginInfoUtil
import com.selmeria.base.entity.PublicKeyVO
import com.selmeria.base.entity.RegisterOrLoginVO
import com.selmeria.base.http.HttpManager
import com.selmeria.base.http.RxResult
import com.selmeria.base.http.callback.RxCallback
import com.selmeria.base.util.PublicRSAUtils
import com.selmeria.base.util.RSAUtil
import com.selmeria.base.util.StringUtils
import com.selmeria.fangxiuge.util.CountDownTimerUtil
import com.selmeria.fangxiuge.util.PasswordUtil
import com.selmeria.fangxiuge.util.SelectUserTypeUtil

class LoginActivity : BaseActivity() {

    companion object {
        /**
         * Starts this screen with no extras, so any prefilled phone or password comes only from
         * initData and the text watcher.
         */
        fun launch(context: Context) {
            context.startActivity(Intent(context, LoginActivity::class.java))
        }
    }

    private lateinit var etPhone: EditText
    private lateinit var etVerify: EditText
    private lateinit var etSecret: EditText
    private lateinit var tvGetCode: TextView
    private lateinit var tvCommit: TextView
    private lateinit var cbSavePassword: CheckBox
    private lateinit var cbConfirm: CheckBox
    private lateinit var tvValidLogin: TextView

    /**
     * 登录方式   0 验证码登录   1  密码登录
     */
    private var loginType = 0

    override fun getContentViewId(): Int =
        R.layout.activity_login

    /**
     * Binds the lateinit views, so initData, refreshType and setPasswordView must not run before
     * this method, or those fields are still unset.
     */
    override fun initView() {
        this.etPhone = findViewById(R.id.et_phone)
        this.etVerify = findViewById(R.id.et_verify_code)
        this.etSecret = findViewById(R.id.et_secret)
        this.tvGetCode = findViewById(R.id.tv_get_code)
        this.tvCommit = findViewById(R.id.tv_commit)
        this.cbSavePassword = findViewById(R.id.cb_save_pwd)
        this.cbConfirm = findViewById(R.id.cb_confirm)
        this.tvValidLogin = findViewById(R.id.tv_valide_code_login)

        findViewById<TextView>(R.id.tv_register).setOnClickListener {
            RegisterActivity.launch(this)
        }
        findViewById<TextView>(R.id.tv_forget_pass_word).setOnClickListener {
            ForgetPasswordActivity.launch(this)
        }
        findViewById<TextView>(R.id.tv_protocol).text = Html.fromHtml(
            AppConstant.PRIVACY
        );
        findViewById<TextView>(R.id.tv_protocol).setOnClickListener {
            WebViewActivity.launch(
                this,
                "隐私政策",
                "https://app.example/app-privacy-agreement"
            )
        }
        // Fires on every edit, including the setText in initLastUserInfo. Once the typed number
        // matches a stored one, its saved password fills the password field. A number with nothing
        // stored leaves the field as it was.
        etPhone.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                var phone = s.toString()
                // The trim strips control characters and spaces at both ends, and the replace
                // removes inner spaces, so "138 0013 8000" is looked up as "13800138000".
                phone = phone.trim { it <= ' ' }
                phone = phone.replace(" ","")
                setPasswordView(phone)
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        tvValidLogin.setOnClickListener {
            //点击事件
            if (loginType == 0) {
                loginType = 1
            } else {
                loginType = 0
            }
            refreshType()
        }
        // loginType starts at 0, so the first render is the code-login layout, with the password
        // field, register and forgot-password links hidden.
        refreshType()
        // The code button validates the number with StringUtils.checkPhoneNumber, unlike the
        // commit button. The countdown starts only in onSuccess, so a failed send leaves the
        // button free to retry at once.
        tvGetCode.setOnClickListener {
            val phone = etPhone.text.toString().trim().replace(" ","")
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
            val params = linkedMapOf<String, Any>().apply {
                put("phone", phone)
            }
            HttpManager.doPostJson(
                AppConfig.Api.POST_SEND_SMS_CODE,
                params,
                object : RxCallback(this, true) {
                    override fun onSuccess(result: RxResult) {
                        showToast("验证码已发送")
                        CountDownTimerUtil(tvGetCode).start()
                    }

                    override fun onError(errorCode: Int, errorMsg: String) {
                        showToast(errorMsg)
                    }
                }
            )
        }

        // The checks run in a fixed order: agreement box, empty phone, then an exact length of 11
        // characters after spaces are removed. Each failure shows a toast and sends no request.
        tvCommit.setOnClickListener {
            //    登录接口
            if (!cbConfirm.isChecked) {
                showToast("请勾选同意用户协议和隐私政策")
                return@setOnClickListener
            }
            val phone = etPhone.text.toString().trim().replace(" ", "")
            if (TextUtils.isEmpty(phone)) {
                showToast(R.string.tip_phone)
                return@setOnClickListener
            }
            if (phone.length != 11) {
                showToast(R.string.tip_phonewrong)
                return@setOnClickListener
            }
            // Both fields are read in either mode. In code mode the password text is still passed
            // to dealLoginAction, but it is only saved when loginType is 1.
            val secret = etSecret.text.toString().trim()
            val verifyCode = etVerify.text.toString().trim()
            if (loginType == 1) {
                // 密码登录
                if (secret.length < 6 || secret.length > 20) {
                    showToast(R.string.tip_valid_password)
                    return@setOnClickListener
                }
                // The login is a two-step chain. The public key is fetched first, and the login
                // post is sent only from inside its success callback. A key error shows its
                // message, and no login request is made.
                PublicRSAUtils.getRSAConstant(this, object : PublicRSAUtils.CallBack {
                    override fun onSuccess(keyData: PublicKeyVO) {
                        val params = linkedMapOf<String, Any>().apply {
                            put("phone", phone)
                            put("password", RSAUtil.encryptWithPublicKey(secret, keyData.publicKey))
                        }
                        HttpManager.doPostJson(
                            AppConfig.Api.POST_PASSWORD_LOGIN,
                            params,
                            object : RxCallback(this@LoginActivity, true) {
                                override fun onSuccess(result: RxResult) {
                                    val data = result.getData(RegisterOrLoginVO::class.java)
                                    // Passes the plain typed password, not the encrypted one, so
                                    // dealLoginAction can store what the user entered.
                                    dealLoginAction(data!!, phone, secret)
                                }

                                override fun onError(errorCode: Int, errorMsg: String) {
                                    showToast(errorMsg)
                                }
                            }
                        )
                    }

                    override fun onError(errorCode: Int, errorMsg: String?) {
                        showToast(errorMsg)

                    }
                })

            } else {
                // 验证码登录

                if (verifyCode.isNullOrBlank()) {
                    showToast(R.string.tip_valid_code)
                    return@setOnClickListener
                }
                // The phone and code go to the register-or-login endpoint. The result is handled
                // exactly like a password login.
                val params = linkedMapOf<String, Any>().apply {
                    put("phone", phone)
                    put("verifyCode", verifyCode)
                }
                HttpManager.doPostJson(
                    AppConfig.Api.POST_REGISTER_OR_LOGIN,
                    params,
                    object : RxCallback(this@LoginActivity, true) {
                        override fun onSuccess(result: RxResult) {
                            val data = result.getData(RegisterOrLoginVO::class.java)
                            dealLoginAction(data!!, phone, secret)
                        }

                        override fun onError(errorCode: Int, errorMsg: String) {
                            showToast(errorMsg)
                        }
                    }
                )
            }
        }
    }

    /**
     * Each branch labels tvValidLogin with the other mode, the one a tap switches to. Register and
     * forgot-password links appear only in password mode.
     */
    private fun refreshType() {
        if (loginType == 1) {
            // 密码登录
            etSecret.visibility = View.VISIBLE
            findViewById<View>(R.id.ll_verity_code).visibility = View.GONE
            cbSavePassword.visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_forget_pass_word).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_register).visibility = View.VISIBLE

            tvValidLogin.text = "验证码登录"
        } else {
            // 验证码登录
            etSecret.visibility = View.GONE
            findViewById<View>(R.id.ll_verity_code).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_forget_pass_word).visibility = View.GONE
            findViewById<TextView>(R.id.tv_register).visibility = View.GONE
            cbSavePassword.visibility = View.GONE

            tvValidLogin.text = "密码登录"
        }
    }

    // 登录后 处理登录后跳转角色管理还是登录后的界面
    fun dealLoginAction(data: RegisterOrLoginVO, phone: String, password: String) {
        // Login info is saved before the role check, so the unsupported-role branch must clear it
        // again to avoid leaving a session behind.
        LoginInfoUtil.saveLoginInfo(data)
        // Both conditions are required. A password is never stored after a code login, even if the
        // checkbox was ticked earlier in password mode.
        if (cbSavePassword.isChecked && loginType == 1) {
            // 记住密码且登录界面为密码登录
            PasswordUtil.saveUserPassWord(phone, password)
        }
        // Exactly one type goes straight to that role, for example [2] calls
        // selectUserTypeAndJump(this, 2). Any other count, including empty or [1, 2], opens
        // RoleSwitchActivity with the list and finishes this screen. The single-role path does not
        // call finish here.
        if (data.userTypes.size == 1) {
            var type = data.userTypes[0]

            // 判断是否支持该角色
            if (type != 1 && type != 2) {
                showToast("暂不支持登录服务，请联系管理员")
                LoginInfoUtil.clearLoginInfo()
                return
            }
            SelectUserTypeUtil.selectUserTypeAndJump(this, type)
        } else {
            RoleSwitchActivity.launch(this, data.userTypes)
            finish()
        }
    }

    override fun initData() {
        initLastUserInfo()
    }

    /**
     * setText already triggers the watcher, which calls setPasswordView with the normalized
     * number. The explicit call repeats the lookup with the stored value as given.
     */
    private fun initLastUserInfo() {
        val lastLoginUserPhone = PasswordUtil.getLastUserPhone()
        if (!lastLoginUserPhone.isNullOrBlank()) {
            etPhone.setText(lastLoginUserPhone)
            setPasswordView(lastLoginUserPhone)
        }
    }

    /**
     * Only a non-blank stored password is written. Otherwise the field keeps whatever it already
     * held, including a password filled for an earlier number.
     */
    private fun setPasswordView(phone: String?) {
        val pwd = PasswordUtil.getUserPassword(phone)
        if (!pwd.isNullOrBlank()) {
            etSecret.setText(pwd)
        }
    }
}
