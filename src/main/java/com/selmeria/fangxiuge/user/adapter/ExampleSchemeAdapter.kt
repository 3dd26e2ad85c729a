/*
 * Binds scheme cards. Each row loads the cover image with rounding, passing an empty path when the
 * cover is null and the no-image icon as placeholder, and shows the name and total price through
 * MoneyUtils with a yuan suffix. Tapping a row opens EditSchemeDetailActivity with 2 and the
 * scheme id.
 */
package com.selmeria.fangxiuge.user.adapter

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.selmeria.base.util.ImageUtil
import com.selmeria.base.util.MoneyUtils
import com.selmeria.fangxiuge.R
import com.selmeria.fangxiuge.entity.SchemeDTO
import com.selmeria.fangxiuge.manager.EditSchemeDetailActivity

class ExampleSchemeAdapter : BaseQuickAdapter<SchemeDTO, BaseViewHolder>(R.layout.item_example_scheme_main) {
    override fun convert(holder: BaseViewHolder, item: SchemeDTO) {
        val ivImage = holder.getView<ImageView>(R.id.iv_image)
        ImageUtil.loadRound(context,ivImage,item.effectCoverPic?:"",R.mipmap.icon_no_img,10)
        holder.setText(R.id.tv_name,item.schemeName)
            .setText(R.id.tv_price,"方案总价："+ MoneyUtils.getMoney(item.schemeAmount)+"元")

        holder.itemView.setOnClickListener {
            EditSchemeDetailActivity.launch(context,2,item.id)
        }
    }
}
