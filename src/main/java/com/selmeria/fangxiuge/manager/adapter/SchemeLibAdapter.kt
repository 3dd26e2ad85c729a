/*
 * Binds scheme library rows: a rounded cover image, the scheme name, its price and a type label.
 * Tapping a row opens EditSchemeDetailActivity for that row's id.
 */
package com.selmeria.fangxiuge.manager.adapter

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.selmeria.base.util.ImageUtil
import com.selmeria.base.util.MoneyUtils
import com.selmeria.base.util.ViewUtils
import com.selmeria.fangxiuge.R
import com.selmeria.fangxiuge.entity.SchemeDTO
import com.selmeria.fangxiuge.manager.EditSchemeDetailActivity

// 方案库列表
class SchemeLibAdapter :
    BaseQuickAdapter<SchemeDTO, BaseViewHolder>(R.layout.item_scheme_lib) {
    override fun convert(holder: BaseViewHolder, item: SchemeDTO) {
        val ivImage = holder.getView<ImageView>(R.id.iv_image)
        // A null effectCoverPic is passed as an empty string, with icon_no_img as the placeholder
        // and an 8dp corner radius converted to pixels.
        ImageUtil.loadRound(
            context, ivImage, item.effectCoverPic ?: "", R.mipmap.icon_no_img,
            ViewUtils.dp2px(context, 8f)
        )
        holder.setText(R.id.tv_name, item.schemeName)
            .setText(R.id.tv_price, "价格：${MoneyUtils.getMoney(item.schemeAmount)}元")
            .setText(
                R.id.tv_type,
                "方案类型：${
                    when (item.schemeType) {
                        1 -> "项目经理方案"
                        2 -> "用户方案"
                        else -> "模版方案"
                    }
                }"
            )
            .setGone(R.id.tv_type, true)
        holder.itemView.setOnClickListener {
            EditSchemeDetailActivity.launch(context, 1, item.id)
        }
    }

}
