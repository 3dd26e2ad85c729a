/*
 * Shows a bottom dialog that spans the screen width. Confirm joins the checked option's label and
 * the typed text with a full-width colon and passes the result to callBackReason. An empty result
 * leaves the dialog open. The width and gravity are set after show.
 */
package com.selmeria.fangxiuge.widget

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import com.selmeria.base.util.ToastUtil
import com.selmeria.fangxiuge.R

/**
 * 取消预约：底部弹出，选一个预设原因和/或填写其他原因，确认后把原因交给 CallBack。
 */
object CancelAppointmentDialog {
    interface CallBack {
        fun callBackReason(reason: String)
    }

    fun createDialog(context: Context, callBack: CallBack) {
        val dialog = Dialog(context, com.selmeria.base.R.style.BottomDialog)
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_item_cancel_apppointment, null)
        dialog.setContentView(view)
        val radioGroup = view.findViewById<RadioGroup>(R.id.radioGroup)
        val etContent = view.findViewById<EditText>(R.id.et_content)
        view.findViewById<View>(R.id.tv_cancel).setOnClickListener { dialog.dismiss() }
        view.findViewById<View>(R.id.tv_confirm).setOnClickListener {
            // 选中的原因在前，填写的内容在后；两者都没有时提示并保持弹窗
            val checked = view.findViewById<RadioButton?>(radioGroup.checkedRadioButtonId)?.text?.toString()
            // Blank typed text becomes null and is dropped. A checked option "X" with typed "Y"
            // gives "X：Y". Only "Y" gives "Y", and only "X" gives "X".
            val reason = listOfNotNull(checked, etContent.text.toString().trim().ifEmpty { null }).joinToString("：")
            if (reason.isEmpty()) {
                ToastUtil.showToast("请选择取消原因")
                return@setOnClickListener
            }
            // The dialog is dismissed before callBackReason runs.
            dialog.dismiss()
            callBack.callBackReason(reason)
        }
        dialog.show()
        // Without a window, the dialog stays shown but keeps its default placement and width.
        val window = dialog.window ?: return
        val lp = window.attributes
        lp.gravity = Gravity.BOTTOM
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        window.attributes = lp
    }
}
