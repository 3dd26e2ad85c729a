/*
 * Shows an app-update prompt with a "V"-prefixed version name, release notes and an update button
 * that dismisses the dialog and then calls the listener. When force is true the cancel button is
 * hidden, and since back-press and outside touches are disabled, update is the only way out. The
 * window width is set to 80% of the display width.
 */
package com.selmeria.fangxiuge.widget

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import com.selmeria.base.R

class UpdateDialog(
    context: Context,
    val content: String,
    val force: Boolean,
    private val versionName: String,
    private val listener: OnUpdateListener
) :
    Dialog(context, R.style.ios_dialog_style) {

    /**
     * Runs at construction, so the dialog cannot be cancelled even before it is shown.
     */
    init {
        setCancelable(false)//点击其他地方不会消失
        setCanceledOnTouchOutside(false) //触摸其他地方不会消失
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.selmeria.fangxiuge.R.layout.dialog_update)
        val tvVersionName = findViewById<TextView>(com.selmeria.fangxiuge.R.id.tv_version_name)
        var tvContent = findViewById<TextView>(com.selmeria.fangxiuge.R.id.tv_content)
        val btnCancel = findViewById<View>(com.selmeria.fangxiuge.R.id.btn_cancel)
        val btnUpdate = findViewById<Button>(com.selmeria.fangxiuge.R.id.btn_update)

        tvVersionName.text = "V$versionName"
        tvContent.text = content
        // The cancel button gets a click listener only when it is visible.
        if (force) {
            btnCancel.visibility = View.GONE
        } else {
            btnCancel.visibility = View.VISIBLE
            btnCancel.setOnClickListener { dismiss() }
        }

        btnUpdate.setOnClickListener {
            dismiss()
            listener.update()
        }


        val dialogWindow = window
        val lp: WindowManager.LayoutParams? = dialogWindow?.attributes
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = windowManager.defaultDisplay
        val width = display.width // 屏幕宽度
        // For example, a display 1080 px wide gives a width of (1080 * 0.8).toInt() = 864 px; the
        // fraction is truncated.
        lp?.width = (width * 0.8).toInt()
        // Writing the attributes back is what applies the new width.
        window?.attributes = lp

    }

    interface OnUpdateListener {
        fun update()
    }
}
