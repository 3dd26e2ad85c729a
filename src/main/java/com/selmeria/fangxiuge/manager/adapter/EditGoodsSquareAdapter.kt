package com.selmeria.fangxiuge.manager.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.selmeria.fangxiuge.R
import com.selmeria.fangxiuge.entity.SchemeGoodsDTO

class EditGoodsSquareAdapter(private val listener: OnStartDragListener) :
    BaseQuickAdapter<SchemeGoodsDTO, BaseViewHolder>(R.layout.item_edit_goods_square), ItemTouchHelperAdapter {

    override fun convert(holder: BaseViewHolder, item: SchemeGoodsDTO) {
    }

    override fun onItemMove(fromPosition: Int, toPosition: Int) {
    }

    override fun onItemDismiss(position: Int) {
    }
}
