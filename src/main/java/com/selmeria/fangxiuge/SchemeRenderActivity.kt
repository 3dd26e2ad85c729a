/*
 * Shows a titled web page whose title and URL arrive as intent extras. launch refuses to open the
 * screen when either value is null or blank and shows a centred toast instead. initData sets the
 * title, enables JavaScript and zoom on the WebView, and loads the URL.
 */
package com.selmeria.fangxiuge

import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import com.blankj.utilcode.util.ToastUtils
import com.selmeria.base.BaseActivity
import kotlin.jvm.JvmStatic

class SchemeRenderActivity : BaseActivity() {
    private lateinit var tvTitle: TextView
    private lateinit var webView: WebView
    override fun getContentViewId() = R.layout.activity_scheme_render
    override fun initView() {
        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }
        tvTitle = findViewById(R.id.tv_title)
        webView = findViewById(R.id.web_view)

    }

    override fun initData() {
        val title = intent.getStringExtra("TITLE")
        tvTitle.text = title

        // launch already rejects a blank URL, but an intent built elsewhere may lack the extra, so
        // it falls back to an empty string.
        val url =intent.getStringExtra( "URL") ?:""
        val webSettings = webView.settings

        // 允许加载JavaScript
        webSettings.javaScriptEnabled = true


        // 允许缩放
        webSettings.setSupportZoom(true)

        // 显示缩放按钮
        webSettings.builtInZoomControls = true

        // Setting a plain WebViewClient keeps link navigation inside this WebView instead of
        // handing it to another app.
        webView.webViewClient = WebViewClient()

        webView.loadUrl(url)

    }

    companion object {

        @JvmStatic

        fun launch(context: Context, title: String?, url: String?) {
            if (title.isNullOrBlank() || url.isNullOrBlank()) {
                ToastUtils.make().setGravity(Gravity.CENTER, 0, 0).show("数据异常，请检查是否有效果图")
                return
            }
            val intent = Intent(context, SchemeRenderActivity::class.java)
            intent.putExtra("TITLE", title)
            intent.putExtra("URL", url)
            context.startActivity(intent)
        }
    }
}
