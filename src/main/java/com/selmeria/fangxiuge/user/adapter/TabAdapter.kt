/*
 * Lays out category tabs sized so about five fit across the list, each with a circular icon and a
 * name, and toggles their selection on tap. Selection lives in each item's selected field. A tap
 * flips it, rebinds every row, then tells the owner through OnTouchChange, which reads the new
 * states back from the data.
 */
package com.selmeria.fangxiuge.user.adapter

import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.selmeria.base.util.ImageUtil
import com.selmeria.base.util.ViewUtils
import com.selmeria.fangxiuge.R
import com.selmeria.fangxiuge.entity.BizDictVO

class TabAdapter(val onChange: OnTouchChange) :
    BaseQuickAdapter<BizDictVO, BaseViewHolder>(R.layout.item_tab_item_linear) {
    override fun convert(holder: BaseViewHolder, item: BizDictVO) {
        val layoutParams = holder.itemView.layoutParams
        // Width is one fifth of the RecyclerView minus 12dp. For example, at 1080px wide and
        // density 3, that is 216 - 36 = 180px. It needs the adapter attached to a RecyclerView
        // that has already been measured.
        layoutParams.width = (recyclerView.width / 5) - ViewUtils.dp2px(context, 12.0f)
        holder.itemView.layoutParams=layoutParams

        val tvText: TextView = holder.getView(R.id.tv_text)

        val imgIcon: ImageView = holder.getView(R.id.iv_image)
        val layoutImage: FrameLayout = holder.getView(R.id.layout_image)

        tvText.text = item.name
        ImageUtil.loadCircle(context, imgIcon, item.areaUrl ?: "", R.mipmap.icon_tab_default)
        // Exactly two-character names get four spaces between the characters, so 客厅 is shown as "客
        // 厅". Other lengths are shown unchanged.
        if (item.name.length == 2) {
            val cs = item.name.toCharArray()
            // 转换成二字间加空格
            val s = cs[0].toString() + "    " + cs[1]
            tvText.text = s
        }else{
            tvText.setText(item.name)
        }

        // 点选变色
        tvText.isSelected = item.selected
        // Selected tabs use the blue text and the blue dot background, and unselected ones revert
        // to dark text on white. Both branches set both values so recycled rows never keep a stale
        // look.
        if (item.selected) {
            tvText.setTextColor(context.getColor(com.selmeria.base.R.color.color_4d7bf6))
            layoutImage.setBackgroundResource(R.drawable.back_circle_blue_dot)
        } else {
            tvText.setTextColor(context.getColor(com.selmeria.base.R.color.color_333333))
            layoutImage.setBackgroundResource(com.selmeria.base.R.color.white)
        }

        holder.itemView.setOnClickListener {
            // Each item toggles independently, so several tabs can be selected at once, and
            // tapping a selected tab deselects it.
            item.selected = !item.selected
            // This rebinds all rows, which recomputes widths and colours, before the owner is
            // notified, so the list already reflects the change when onChange runs.
            notifyDataSetChanged()
            onChange.onChange()
        }
    }


    interface OnTouchChange {
        fun onChange()
    }
}
