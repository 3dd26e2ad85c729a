/*
 * Shows a full-screen privacy-policy prompt that the user can only leave by pressing agree or
 * disagree, because back-press and outside touches are both disabled. onCreate sets up the window,
 * then builds the body text by appending plain strings around one clickable, coloured policy title
 * that opens a web page. Each button dismisses the dialog first and then reports the choice
 * through Callback.
 */
package com.selmeria.fangxiuge.widget

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import com.selmeria.base.R
import com.selmeria.fangxiuge.WebViewActivity

class FullScreenPrivacyDialog(context: Context, private val callback: Callback) :
    Dialog(context, R.style.ios_dialog_style) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requestWindowFeature has to run before setContentView below, or the platform rejects the
        // feature request.
        if (window != null) {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
        }
        setCanceledOnTouchOutside(false)
        // Without this, the back key would close the prompt with neither callback method called.
        setCancelable(false)
        setContentView(com.selmeria.fangxiuge.R.layout.dialog_fullscreen_privacy)
        window?.let {
            // The fullscreen flag, transparent background and zero decor padding together let the
            // layout cover the whole screen edge to edge.
            it.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            it.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            it.setBackgroundDrawableResource(android.R.color.transparent)
            it.decorView.setPadding(0, 0, 0, 0)
            it.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        }

        val tvContent = findViewById<TextView>(com.selmeria.fangxiuge.R.id.tv_content)
        val spString = SpannableString("《房修哥隐私政策》")
        // The span covers the whole string, so any tap inside the title opens the policy; the
        // colour span on the next line uses the same range.
        spString.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                goPrivacy()
            }
        }, 0, spString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        spString.setSpan(ForegroundColorSpan(Color.parseColor("#FF4D7BF6")),0, spString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // ClickableSpan only receives taps when the TextView has LinkMovementMethod; without it
        // the title would not respond.
        tvContent.movementMethod = LinkMovementMethod.getInstance()
        tvContent.append("亲爱的用户，感谢您使用房修哥\n")
        tvContent.append("我们依据相关法律制定了")
        // Appending a SpannableString keeps its spans, so only this section is coloured and
        // clickable.
        tvContent.append(spString)
        tvContent.append("，请您在点击同意之前仔细阅读并充分理解相关条款，其中的重点条款已为您标注\n\n您同意本隐私政策，仅代表您知悉和同意使用基本功能时我们收集、处理相关必要信息，不代表您同意我们收集、处理非必要个人信息。提供扩展功能收集的个人信息将在您使用具体功能时单独征求您的同意")

        val tvAgree = findViewById<TextView>(com.selmeria.fangxiuge.R.id.tv_agree)
        val tvDisAgree = findViewById<TextView>(com.selmeria.fangxiuge.R.id.tv_dis_agree)
        tvAgree.setOnClickListener {
            // Dismissing before the callback means the callback runs after the dialog has already
            // been closed.
            dismiss()
            callback.agree()
        }
        tvDisAgree.setOnClickListener {
            dismiss()
            callback.disAgree()
        }
    }

    private fun goPrivacy(){
        // Opens WebViewActivity with a page title and the policy address; the dialog stays open
        // underneath.
        WebViewActivity.launch(context, "隐私政策", "https://app.example/app-privacy-agreement")
    }

    interface Callback{
        fun agree()
        fun disAgree()
    }
}
