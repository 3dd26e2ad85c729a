/*
 * Shows a web page inside the app under a title bar. launch checks that both title and URL are
 * present and passes them as intent extras. initView binds the back button, title and WebView.
 * initData sets the title, enables JavaScript and zoom controls, and loads the URL in the same
 * WebView rather than an outside browser.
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

class WebViewActivity : BaseActivity() {

    private lateinit var tvTitle: TextView
    private lateinit var webView: WebView

    override fun getContentViewId(): Int {
        return R.layout.activity_web_view
    }

    override fun initView() {
        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }
        tvTitle = findViewById(R.id.tv_title)
        webView = findViewById(R.id.web_view)
    }

    /**
     * Uses tvTitle and webView, so initView must have bound them first; otherwise the lateinit
     * fields throw when read.
     */
    override fun initData() {
        val title = intent.getStringExtra("TITLE")
        tvTitle.text = title
        val url = intent.getStringExtra("URL")
        // 配置WebView设置
        val webSettings = webView.settings
        // 启用JavaScript
        webSettings.javaScriptEnabled = true
        // 允许缩放
        webSettings.setSupportZoom(true)
        // 显示缩放控件
        webSettings.builtInZoomControls = true
        // 设置WebViewClient，防止跳转到系统浏览器
        webView.webViewClient = WebViewClient()
        // 加载URL
        webView.loadUrl(url ?: "")
    }

    companion object {
        @JvmStatic
        fun launch(context: Context, title: String?, url: String?) {
            // isNullOrBlank also rejects text made only of spaces, so a title of "  " shows the
            // centred toast and starts no activity.
            if (title.isNullOrBlank() || url.isNullOrBlank()) {
                ToastUtils.make().setGravity(Gravity.CENTER, 0, 0).show("数据异常")
                return
            }
            val intent = Intent(context, WebViewActivity::class.java)
            intent.putExtra("TITLE", title)
            intent.putExtra("URL", url)
            context.startActivity(intent)
        }
    }
}
