/*
 * Holds the privacy consent sentence, with inline HTML colour markup, and its page URL.
 */
package com.selmeria.fangxiuge

object AppConstant {
    const val PRIVACY = "我已阅读并同意<font color='#4E88FF'>《房修哥隐私协议》</font>，并授权房修哥使用该账号信息（如昵称、头像、地址）进行统一管理"
    const val PRIVACY_URL = "https://house-manage.example/app-privacy-agreement"
}
