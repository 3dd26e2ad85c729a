/*
 * Shows a full-width dialog pinned to the top of the screen, listing BizDictVO entries in a
 * four-column grid. Each tap flips an entry's selected flag, and the commit button reports one
 * index to Callback. The adapter changes the `selected` field on the same objects held in
 * areaList, so that list is the shared state: getSelectIndex reads the user's taps straight from
 * it.
 */
package com.selmeria.fangxiuge.widget

import android.app.Dialog
import android.content.Context
import android.graphics.Point
import android.view.Gravity
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.selmeria.base.R
import com.selmeria.fangxiuge.entity.BizDictVO

object SelectAreaDialog {
    @JvmStatic
    fun create(context: Context, title: String,areaList: MutableList<BizDictVO>, callback: Callback) {
        val dialog = Dialog(context, R.style.ios_dialog_style)
        dialog.setCancelable(false)//点击其他地方不会消失
        dialog.setCanceledOnTouchOutside(false) //触摸其他地方不会消失

        val view = LayoutInflater.from(context).inflate(com.selmeria.fangxiuge.R.layout.dialog_top_area, null)
        val rvArea = view.findViewById<RecyclerView>(com.selmeria.fangxiuge.R.id.rv_area)
        view.findViewById<TextView>(com.selmeria.fangxiuge.R.id.tv_title).text = title
        val btnCommit = view.findViewById<Button>(com.selmeria.fangxiuge.R.id.btn_commit)

        rvArea.layoutManager = GridLayoutManager(context, 4)
        val adapter = AreaGridAdapter()
        // The adapter receives areaList, so selection toggles land on the caller's items, not on
        // copies.
        adapter.setNewInstance(areaList)
        rvArea.adapter = adapter

        btnCommit.setOnClickListener {
            // The index is computed before the dialog is dismissed, and the callback is also
            // called before dismiss.
            val index = getSelectIndex(areaList)
            callback.callback(index)
            dialog.dismiss()
        }
        dialog.setContentView(view)
        val dialogWindow = dialog.window
        val lp: WindowManager.LayoutParams? = dialogWindow?.attributes
        // 获取屏幕宽度
        var windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = windowManager.defaultDisplay
        val outSize = Point()
        // getSize fills outSize with the display size in pixels, and its x value becomes the
        // dialog width.
        display.getSize(outSize)
        val width = outSize.x // 屏幕宽度
        lp?.width = width
        dialogWindow?.let {
            // The gravity is set on lp, which is applied only when the window exists.
            lp?.gravity= Gravity.TOP
            it.attributes = lp
        }

        dialog.show()
    }

    /**
     * Returns the position of the first selected item, or 0 when none is selected or the list is
     * empty. For example, flags [false, true, true] give 1. "Nothing selected" and "first item
     * selected" both give 0. indexOf returns the first element equal to the match.
     */
    private fun getSelectIndex(areaList: List<BizDictVO>):Int{
        areaList.forEach {
            if (it.selected){
                return areaList.indexOf(it)
            }
        }
        return 0
    }

    interface Callback {
        fun callback(pos: Int)
    }


    class AreaGridAdapter() : BaseQuickAdapter<BizDictVO, BaseViewHolder>(com.selmeria.fangxiuge.R.layout.item_area_grid) {

        /**
         * Selected rows get isSelected true (for state-based backgrounds) and the accent colour;
         * other rows get white text.
         */
        override fun convert(holder: BaseViewHolder, item: BizDictVO) {
            val textView = holder.getView<TextView>(com.selmeria.fangxiuge.R.id.tv_text)
            textView.text = item.name
            textView.isSelected = item.selected
            if (item.selected) {
                textView.setTextColor(context.getColor(R.color.color_4d7bf6))
            }else{
                textView.setTextColor(context.getColor(R.color.white))
            }
            holder.itemView.setOnClickListener {
                // Toggling does not clear other items, so several can be selected at once, though
                // commit reports only the first. notifyDataSetChanged rebinds every row so the
                // colours follow the flags.
                item.selected = !item.selected
                notifyDataSetChanged()
            }
        }
    }
}
