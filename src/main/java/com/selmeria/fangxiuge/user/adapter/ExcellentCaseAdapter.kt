/*
 * Binds excellent-case cards into the same row layout as the scheme cards, with a rounding
 * argument of 8 instead of 10. A null cover URL becomes an empty path with the no-image icon as
 * placeholder. The price goes through MoneyUtils with a yuan suffix, and tapping a row opens
 * ExcellentSchemeDetailActivity with the case id.
 */
package com.selmeria.fangxiuge.user.adapter

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.selmeria.base.util.ImageUtil
import com.selmeria.base.util.MoneyUtils
import com.selmeria.fangxiuge.R
import com.selmeria.fangxiuge.entity.ExcellentCaseDTO
import com.selmeria.fangxiuge.user.ExcellentSchemeDetailActivity

class ExcellentCaseAdapter : BaseQuickAdapter<ExcellentCaseDTO, BaseViewHolder>(R.layout.item_example_scheme_main) {
    override fun convert(holder: BaseViewHolder, item: ExcellentCaseDTO) {
        val ivImage = holder.getView<ImageView>(R.id.iv_image)
        ImageUtil.loadRound(context,ivImage,item.coverPicUrl?:"",R.mipmap.icon_no_img,8)
        holder.setText(R.id.tv_name,item.excellentCaseName)
            .setText(R.id.tv_price,"方案总价："+ MoneyUtils.getMoney(item.schemeAmount)+"元")
        holder.itemView.setOnClickListener {
           ExcellentSchemeDetailActivity.launch(context,item.id)
        }
    }
}
