/*
 * Binds one decoration record per row: title, time, project manager, content and two visibility
 * flags as text, with its pictures in a nested RecyclerView. DecorateStepAdapter creates one of
 * these for each step and passes isUser down.
 */
package com.selmeria.fangxiuge.manager.adapter

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.selmeria.fangxiuge.R
import com.selmeria.fangxiuge.entity.DecorateStepVO
import com.selmeria.fangxiuge.util.FLowLayoutUtil

class DecorateItemAdapter(private val activity: FragmentActivity, private val isUser: Boolean) :
    BaseQuickAdapter<DecorateStepVO,
            BaseViewHolder>(R.layout.item_decorate_item) {
    override fun convert(holder: BaseViewHolder, item: DecorateStepVO) {
        holder.setText(R.id.tv_name, item.title)
            .setText(R.id.tv_time, item.decorateTime)
            .setText(R.id.tv_pm_name, "项目经理：${item.pmUserName}")
            .setText(R.id.tv_content, item.content)
            .setText(R.id.tv_user_visable, "是否用户可见：${if (item.userVisible) "是" else "否"}")
            .setText(R.id.tv_supplier_visable, "是否供应商可见：${if (item.supplierVisible) "是" else "否"}")

        val flowView = holder.getView<RecyclerView>(R.id.layout_flow)
        // item.picList is copied with toMutableList, so a new list is passed in on every bind.
        FLowLayoutUtil.renderFileGridList(activity, flowView, false, 1, item.picList.toMutableList())

        // When isUser is true, both visibility lines are hidden; otherwise they show 是 or 否 from
        // the flags.
        holder.setGone(R.id.tv_user_visable, isUser)
        holder.setGone(R.id.tv_supplier_visable, isUser)
    }
}
