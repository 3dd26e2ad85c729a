/*
 * Builds and shows a new dialog on every call. FLowLayoutUtil renders the file grid over fileList,
 * and that same list object is later put into the map, so picList holds whatever the grid has
 * placed in it by commit time. Commit requires a non-empty title. It then reads the two visibility
 * radio groups, dismisses the dialog and passes the map to confirmData.
 */
package com.selmeria.fangxiuge.widget

import android.app.Dialog
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.RadioGroup
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.selmeria.base.util.ToastUtil
import com.selmeria.fangxiuge.R
import com.selmeria.fangxiuge.entity.FileDTO
import com.selmeria.fangxiuge.util.FLowLayoutUtil

/**
 * 新增装修进度：标题、内容、图片/视频（九宫格上传）以及用户、供应商是否可见；提交时把这些字段
 * （title、content、picList、userVisible、supplierVisible）交给 listener，由调用方补充订单信息后保存。
 */
object DecorateDialog {
    interface OnConfirmListener {
        fun confirmData(params: MutableMap<String, Any>)
    }

    fun createDecorateDialog(activity: FragmentActivity, listener: OnConfirmListener) {
        val dialog = Dialog(activity, com.selmeria.base.R.style.ios_dialog_style)
        val view = LayoutInflater.from(activity).inflate(R.layout.dialog_create_decorate_step, null)
        dialog.setContentView(view)
        val etTitle = view.findViewById<EditText>(R.id.et_title)
        val etContent = view.findViewById<EditText>(R.id.et_content)
        // The grid renderer and the commit handler share this list.
        val fileList = mutableListOf<FileDTO>()
        FLowLayoutUtil.renderFileGridList(activity, view.findViewById<RecyclerView>(R.id.layout_flow), true, 1, fileList)
        view.findViewById<View>(R.id.btn_cancel).setOnClickListener { dialog.dismiss() }
        view.findViewById<View>(R.id.btn_commit).setOnClickListener {
            val title = etTitle.text.toString().trim()
            if (title.isEmpty()) {
                ToastUtil.showToast("请输入进度标题")
                return@setOnClickListener
            }
            val params = mutableMapOf<String, Any>()
            params["title"] = title
            // The content may be an empty string; only the title is required.
            params["content"] = etContent.text.toString().trim()
            params["picList"] = fileList
            // This is true only when the "true" button is checked. If neither button is checked,
            // it gives false, and the same holds for supplierVisible.
            params["userVisible"] =
                view.findViewById<RadioGroup>(R.id.rg_user_open).checkedRadioButtonId == R.id.rb_user_open_true
            params["supplierVisible"] =
                view.findViewById<RadioGroup>(R.id.rg_open).checkedRadioButtonId == R.id.rb_open_true
            dialog.dismiss()
            listener.confirmData(params)
        }
        dialog.show()
    }
}
