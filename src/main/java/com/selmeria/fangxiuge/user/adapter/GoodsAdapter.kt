/*
 * Binds scheme goods rows in two forms chosen by expenseType. Type 2 is a flat row showing the
 * unit price, with the expander hidden and its click removed. Every other type shows the line
 * total and an arrow that toggles a detail panel. The expanded flag lives in item.show, so it is
 * reapplied on each bind, and renderHide rebuilds the panel rows from the item every time.
 */
package com.selmeria.fangxiuge.user.adapter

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

class GoodsAdapter : BaseQuickAdapter<SchemeGoodsDTO, BaseViewHolder>(R.layout.item_scheme_goods) {
    override fun convert(holder: BaseViewHolder, item: SchemeGoodsDTO) {
        if (item.expenseType == 2) {
            holder.setText(R.id.tv_name, item.goodsName)
                .setText(R.id.tv_price, "￥" + MoneyUtils.getMoney(item.price))

            // These, and the title's click, are reset explicitly because a recycled holder may
            // come from an expandable row.
            holder.getView<View>(R.id.ll_hide).visibility = View.GONE
            holder.setVisible(R.id.iv_hide, false)
            holder.getView<LinearLayout>(R.id.ll_title).setOnClickListener(null)
        } else {
            holder.setText(R.id.tv_name, item.goodsName)
                .setText(R.id.tv_price, "￥" + MoneyUtils.getMoney(item.price * item.number))
            // setGone with false makes the arrow visible again after a type-2 bind hid it.
            holder.setGone(R.id.iv_hide, false)
            // The click flips the flag on the item and updates the panel and arrow directly,
            // without notifying the adapter.
            holder.getView<LinearLayout>(R.id.ll_title).setOnClickListener {
                item.show = !(item.show)
                if(item.show){
                    holder.getView<View>(R.id.ll_hide).visibility = View.VISIBLE
                    holder.getView<ImageView>(R.id.iv_hide).setImageResource(R.mipmap.icon_arrow_down_black)
                } else {
                    holder.getView<View>(R.id.ll_hide).visibility = View.GONE
                    holder.getView<ImageView>(R.id.iv_hide).setImageResource(R.mipmap.icon_arrow_right_black)
                }
            }
            // The stored flag is applied on every bind, because the holder may still show the
            // previous item's panel state.
            if (item.show) {
                holder.getView<View>(R.id.ll_hide).visibility = View.VISIBLE
                holder.getView<ImageView>(R.id.iv_hide).setImageResource(R.mipmap.icon_arrow_down_black)
            } else {
                holder.getView<View>(R.id.ll_hide).visibility = View.GONE
                holder.getView<ImageView>(R.id.iv_hide).setImageResource(R.mipmap.icon_arrow_right_black)
            }
            renderHide(holder, item)
        }
    }

    private fun renderHide(holder: BaseViewHolder, item: SchemeGoodsDTO) {
        val llContent = holder.getView<LinearLayout>(R.id.ll_content)
        // Cleared first because a recycled holder still holds the previous item's rows.
        llContent.removeAllViews()
        // Brand, series, specs and unit are added only when non-blank. Unit price and quantity
        // always appear, so the panel has at least two rows.
        if (!item.brand.isNullOrBlank()) {
            llContent.addView(getInflateView("品牌", item.brand ?: ""))
        }
        if (!item.series.isNullOrBlank()) {
            llContent.addView(getInflateView("型号", item.series ?: ""))
        }
        if (!item.specs.isNullOrBlank()) {
            llContent.addView(getInflateView("规格", item.specs ?: ""))
        }
        llContent.addView(getInflateView("单价", MoneyUtils.getMoney(item.price) + "元"))
        llContent.addView(getInflateView("数量", item.number.toString()))
        if (!item.unit.isNullOrBlank()) {
            llContent.addView(getInflateView("单位", item.unit.toString()))
        }
    }

    private fun getInflateView(label: String, value: String): View {
        // Inflated with no parent, so the layout parameters on the row's root are dropped and
        // ll_content applies its defaults when adding it.
        val view = LayoutInflater.from(context).inflate(R.layout.item_text_good_view, null)
        val tvText1 = view.findViewById<TextView>(R.id.tv_text1)
        val tvText2 = view.findViewById<TextView>(R.id.tv_text2)
        tvText1.text = label
        tvText2.text = value
        return view
    }

}
