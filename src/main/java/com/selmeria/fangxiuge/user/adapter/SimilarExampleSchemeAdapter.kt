/*
 * Shows each scheme as a card with a rounded cover image, its name and its description. The card's
 * view button opens that scheme in the edit-detail screen.
 */
package com.selmeria.fangxiuge.user.adapter

import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.selmeria.base.util.ImageUtil
import com.selmeria.fangxiuge.R
import com.selmeria.fangxiuge.entity.SchemeDTO
import com.selmeria.fangxiuge.manager.EditSchemeDetailActivity

class SimilarExampleSchemeAdapter :
    BaseQuickAdapter<SchemeDTO, BaseViewHolder> (R.layout.item_similar_example_scheme){
    override fun convert(holder: BaseViewHolder, item: SchemeDTO) {
        val img = holder.getView<ImageView>(R.id.iv_image)

        // A null cover URL becomes an empty string, and R.mipmap.icon_no_img is passed as the
        // fallback image, with corner value 4.
        ImageUtil.loadRound(context, img, item.effectCoverPic ?: "", R.mipmap.icon_no_img , 4)

        holder.setText(R.id.tv_desc, item.schemeDescription).setText(R.id.tv_name, item.schemeName)

        holder.getView<View>(R.id.tv_see)
            .setOnClickListener {
                // Opens the edit-detail screen with mode value 2 and the scheme's id.
                EditSchemeDetailActivity.launch(context, 2, item.id)
            }

    }

}
