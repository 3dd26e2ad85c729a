/*
 * Gives every screen the same setup order: optional EventBus registration, the shared base layout
 * wrapping the screen's own layout, a transparent status bar, then initView and initData.
 * Subclasses supply the layout id and the two init steps. Registration and unregistration both
 * check isRegisterEventBus, so its answer must not change during the activity's life. The toast
 * and keyboard helpers are shared by all subclasses.
 */
package com.selmeria.base

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ToastUtils
import org.greenrobot.eventbus.EventBus

abstract class BaseActivity : AppCompatActivity() {

    protected open fun isRegisterEventBus(): Boolean = false

    protected abstract fun getContentViewId(): Int
    abstract fun initView()
    abstract fun initData()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (isRegisterEventBus()) {
            EventBus.getDefault().register(this)
        }
        // Runs before initView, so views from the subclass layout can be found there; initData
        // follows so it can fill them.
        setContentAddView(getContentViewId())
        BarUtils.transparentStatusBar(this)
        initView()
        initData()
    }

    private fun setContentAddView(layoutResID: Int) {
        enableEdgeToEdge()
        setContentView(R.layout.layout_base)
        val view =
            LayoutInflater.from(this).inflate(layoutResID, null, false)
        findViewById<FrameLayout>(R.id.layout_content).apply {
            setOnApplyWindowInsetsListener { v, insets ->
                val navigationBarsInsets = insets.systemWindowInsetBottom
                // Sets the bottom padding to the system window bottom inset, which keeps content
                // above the navigation bar under edge-to-edge. Consuming the insets stops them
                // from reaching child views.
                v.setPadding(v.paddingLeft,v.paddingTop,v.paddingRight,navigationBarsInsets)
                insets.consumeSystemWindowInsets()
            }
            addView(view)
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        if (isRegisterEventBus()) {
            EventBus.getDefault().unregister(this)
        }
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }

    fun showToast(msg: String?) {
        ToastUtils.make().setGravity(Gravity.CENTER, 0, 0).show(msg)
    }

    fun showToast(msg: Int) {
        ToastUtils.make().setGravity(Gravity.CENTER, 0, 0).show(msg)
    }

    fun hideIM() {
        val imm: InputMethodManager =
            getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        // With no focused view there is no window token to pass, so the call is skipped.
        val view: View? = currentFocus
        if (view != null) {
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }
}
