/*
 * Lists scheme goods for editing, with two row shapes chosen by expenseType. Rows with expenseType
 * 2 show a unit price and a delete icon, which removes the item from the adapter's data and then
 * reports it through ChangeCallBack.onDelete. Other rows show price times number and open or close
 * a detail panel from their title. The open state is kept in item.show, so it survives rebinding,
 * and renderHide refills the panel's label and value lines on each bind.
 */
package com.selmeria.fangxiuge.manager.adapter

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.selmeria.base.util.MoneyUtils
import com.selmeria.fangxiuge.R
import com.selmeria.fangxiuge.entity.SchemeGoodsDTO

class EditGoodsAdapter(val callback: ChangeCallBack?) :
    BaseQuickAdapter<SchemeGoodsDTO, BaseViewHolder>(R.layout.item_edit_goods) {
    override fun convert(holder: BaseViewHolder, item: SchemeGoodsDTO) {
        // Type 2 rows show the plain unit price and hide the expand arrow and the detail panel.
        // They then return early, so none of the expandable binding below runs for them.
        if (item.expenseType == 2) {
            holder.setText(R.id.tv_name, item.goodsName)
                .setText(R.id.tv_price, "￥${MoneyUtils.getMoney(item.price)}")

            holder.setGone(R.id.iv_delete, false)
            holder.setGone(R.id.iv_hide, true)
            // 点击事件
            holder.getView<ImageView>(R.id.iv_delete).setOnClickListener {
                // The item leaves the list before the callback runs, so onDelete sees data without
                // it; notifyDataSetChanged redraws every row.
                data.remove(item)
                notifyDataSetChanged()
                callback?.onDelete(item)

            }
            holder.getView<View>(R.id.ll_hide).visibility = View.GONE
            // A recycled holder may still carry an expandable row's title click.
            holder.getView<LinearLayout>(R.id.ll_title).setOnClickListener(null)
            return
        }

        // The price shown here is the line total: price 25 with number 4 is passed to getMoney as
        // 100.
        holder.setText(R.id.tv_name, item.goodsName)
            .setText(R.id.tv_price, "￥${MoneyUtils.getMoney(item.price * item.number)}")

        holder.setGone(R.id.iv_delete, true)
        holder.setGone(R.id.iv_hide, false)
        holder.getView<LinearLayout>(R.id.ll_title).setOnClickListener {
            // Flipping item.show stores the state on the item, and the block below reads it again
            // on the next bind.
            item.show = !item.show
            if (item.show) {
                holder.getView<View>(R.id.ll_hide).visibility = View.VISIBLE
                holder.getView<ImageView>(R.id.iv_hide)
                    .setImageResource(R.mipmap.icon_arrow_down_black)
            } else {
                holder.getView<View>(R.id.ll_hide).visibility = View.GONE
                holder.getView<ImageView>(R.id.iv_hide)
                    .setImageResource(R.mipmap.icon_arrow_right_black)
            }
        }
        // 渲染内容
        if (item.show) {
            holder.getView<View>(R.id.ll_hide).visibility = View.VISIBLE
            holder.getView<ImageView>(R.id.iv_hide).setImageResource(R.mipmap.icon_arrow_down_black)
        } else {
            holder.getView<View>(R.id.ll_hide).visibility = View.GONE
            holder.getView<ImageView>(R.id.iv_hide)
                .setImageResource(R.mipmap.icon_arrow_right_black)
        }
        renderHide(holder, item)
    }

    private fun renderHide(holder: BaseViewHolder, item: SchemeGoodsDTO) {
        val llContent = holder.getView<LinearLayout>(R.id.ll_content)
        // Clearing first keeps a recycled holder from stacking lines left by earlier binds. Brand,
        // series, specs and unit appear only when not null or blank, while unit price and number
        // are always added, in this order.
        llContent.removeAllViews()
        if (!item.brand.isNullOrBlank()) llContent.addView(
            getInflateView(
                "品牌",
                item.brand ?: ""
            )
        )
        if (!item.series.isNullOrBlank()) llContent.addView(
            getInflateView(
                "型号",
                item.series ?: ""
            )
        )
        if (!item.specs.isNullOrBlank()) llContent.addView(
            getInflateView(
                "规格",
                item.specs ?: ""
            )
        )

        llContent.addView(getInflateView("单价", "${MoneyUtils.getMoney(item.price)}元"))
        llContent.addView(getInflateView("数量", item.number.toString()))
        if (!item.unit.isNullOrBlank()) llContent.addView(
            getInflateView(
                "单位",
                item.unit.toString()
            )
        )

    }

    private fun getInflateView(label: String, value: String): View {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.item_text_good_view, null)
        view.findViewById<TextView>(R.id.tv_text1).text = label
        view.findViewById<TextView>(R.id.tv_text2).text = value
        return view
    }

    interface ChangeCallBack {
        fun onChange()

        fun onDelete(item: SchemeGoodsDTO)
    }
}
