/*
 * Shows uploaded rendering images as a single-choice list, where each row has a rounded image, its
 * upload time, a 3D preview button and a checkbox. Selection is kept in each item's selected flag,
 * and a tap on an unchecked box rewrites that flag across the whole list.
 */
package com.selmeria.fangxiuge.manager.adapter

import android.view.View
import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.selmeria.base.util.DateHelper
import com.selmeria.base.util.ImageUtil
import com.selmeria.base.util.ViewUtils
import com.selmeria.fangxiuge.R
import com.selmeria.fangxiuge.SchemeRenderActivity
import com.selmeria.fangxiuge.entity.RenderingImageDTO

class SingleSelectAdapter :BaseQuickAdapter<RenderingImageDTO,BaseViewHolder>(R.layout.item_select_image_url) {
    override fun convert(holder: BaseViewHolder, item: RenderingImageDTO) {

        val ivImage = holder.getView<ImageView>(R.id.iv_image)
        ImageUtil.loadRound(
            context, ivImage, item.img ?: "", R.mipmap.icon_no_img,
            ViewUtils.dp2px(context, 8f)
        )
        // The time is formatted as yyyy-MM-dd HH:mm, and the preview button opens
        // SchemeRenderActivity with the item's panoLink.
        holder.setText(R.id.tv_time, "上传时间：${DateHelper.formatDate("yyyy-MM-dd HH:mm", item.created)}")
            .getView<View>(R.id.tv_see_3d)
            .setOnClickListener {
                SchemeRenderActivity.launch(context, "预览", item.panoLink)
            }

        val ivCheckStatus = holder.getView<ImageView>(R.id.iv_check_status)
        if (item.selected) {
            ivCheckStatus.setImageResource(R.mipmap.icon_checkbox_checked)
        } else {
            ivCheckStatus.setImageResource(R.mipmap.icon_checkbox_uncheck)
        }
        //单选的动作
        ivCheckStatus.setOnClickListener {
            // Tapping an already checked box does nothing, so a choice cannot be cleared here.
            // Otherwise only the entry equal to item stays selected, and all rows redraw.
            if (!item.selected) {
                for (dto in data) {
                    dto.selected = dto == item
                }
                notifyDataSetChanged()
            }
        }
    }

}
