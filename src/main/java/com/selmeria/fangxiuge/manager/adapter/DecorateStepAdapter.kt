/*
 * Renders a decoration timeline from DecorateItem entries of two view types: type 1 is a date
 * header, and type 2 is a step that holds its own list of records. Each time a step is bound, a
 * fresh DecorateItemAdapter is set on its nested RecyclerView, and an arrow collapses or expands
 * that part. The connector line under each row is shown or hidden by the row's place in the whole
 * list.
 */
package com.selmeria.fangxiuge.manager.adapter

import android.view.View
import android.widget.ImageView

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.selmeria.fangxiuge.R
import com.selmeria.fangxiuge.entity.DecorateItem

class DecorateStepAdapter(private val activity: FragmentActivity, private val isUser: Boolean) :
    BaseMultiItemQuickAdapter<DecorateItem, BaseViewHolder>(null) {

    init {
        addItemType(1, R.layout.layout_decorate_step_one)
        addItemType(2, R.layout.layout_decorate_step_other)
    }

    override fun convert(holder: BaseViewHolder, item: DecorateItem) {
        when (item.itemType) {
            1 -> {
                holder.setText(R.id.tv_date, item.title)
                // The header's line continues only when something follows it; with a single entry
                // in the list, the header has no line.
                if (data.size > 1) {
                    holder.setVisible(R.id.view_line2, true)
                } else {
                    holder.setVisible(R.id.view_line2, false)
                }
            }
            2 -> {
                // The item is compared by equals with the last list entry, so the final step gets
                // no trailing line.
                if (data.last() == item) {
                    holder.setVisible(R.id.view_line2, false)
                } else {
                    holder.setVisible(R.id.view_line2, true)
                }
                holder.setText(R.id.tv_step_name, item.title)

                val ivArrow = holder.getView<ImageView>(R.id.iv_arrow)
                val layoutHide = holder.getView<View>(R.id.layout_hide)
                // Expanded or collapsed state lives only in the view, not in item, so each bind
                // starts from the layout's expanded state.
                layoutHide.visibility = View.VISIBLE
                ivArrow.setImageResource(R.drawable.icon_arrow_down)
                // Each click reads the current visibility instead of a stored flag, then toggles
                // layoutHide and swaps the arrow icon to match.
                ivArrow.setOnClickListener {
                    if (layoutHide.visibility == View.VISIBLE) {
                        layoutHide.visibility = View.GONE
                        holder.getView<ImageView>(R.id.iv_arrow).setImageResource(R.mipmap.icon_arrow_up)
                    } else {
                        layoutHide.visibility = View.VISIBLE
                        holder.getView<ImageView>(R.id.iv_arrow)
                            .setImageResource(R.drawable.icon_arrow_down)
                    }
                }

                val data = item.data
                val rvItem = holder.getView<RecyclerView>(R.id.rv_item)
                // On null or empty data, rvItem keeps its layout manager and loses its adapter.
                if (!data.isNullOrEmpty()) {
                    rvItem.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
                    // A new nested adapter is built on every bind and given a copy of item.data;
                    // isUser passes through to hide the visibility lines.
                    val itemAdapter = DecorateItemAdapter(activity, isUser)
                    itemAdapter.setNewInstance(data.toMutableList())
                    rvItem.adapter = itemAdapter
                } else {
                    rvItem.adapter = null
                }
            }
        }
    }
}
