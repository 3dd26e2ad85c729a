package com.selmeria.fangxiuge.manager.adapter

import android.annotation.SuppressLint
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.selmeria.fangxiuge.R
import com.selmeria.fangxiuge.entity.SchemeGoodsDTO
import java.util.Collections

/**
 * Editable goods rows: each field writes straight back into its SchemeGoodsDTO, the row is dragged by iv_swap
 * and removed by iv_delete. A price or quantity that is not a number is stored as -1, which the save check refuses.
 */
class EditGoodsSquareAdapter(private val listener: OnStartDragListener) :
    BaseQuickAdapter<SchemeGoodsDTO, BaseViewHolder>(R.layout.item_edit_goods_square), ItemTouchHelperAdapter {

    @SuppressLint("ClickableViewAccessibility")
    override fun convert(holder: BaseViewHolder, item: SchemeGoodsDTO) {
        bind(holder.getView(R.id.et_name), item.goodsName) { item.goodsName = it }
        bind(holder.getView(R.id.et_price), item.price.toString()) { item.price = it.toDoubleOrNull() ?: -1.0 }
        bind(holder.getView(R.id.et_num), item.number.toString()) { item.number = it.toIntOrNull() ?: -1 }
        bind(holder.getView(R.id.et_unit), item.unit) { item.unit = it }
        bind(holder.getView(R.id.et_brand), item.brand) { item.brand = it }
        bind(holder.getView(R.id.et_series), item.series) { item.series = it }
        bind(holder.getView(R.id.et_specs), item.specs) { item.specs = it }
        holder.getView<View>(R.id.iv_swap).setOnTouchListener { _, event ->
            if (event.actionMasked == MotionEvent.ACTION_DOWN) listener.onStartDrag(holder)
            false
        }
        holder.getView<View>(R.id.iv_delete).setOnClickListener {
            val pos = holder.bindingAdapterPosition
            if (pos >= 0) onItemDismiss(pos)
        }
    }

    /** Shows the value and writes edits back; the watcher of the row's previous item is removed first (holders are recycled). */
    private fun bind(et: EditText, value: String?, set: (String) -> Unit) {
        (et.tag as? TextWatcher)?.let { et.removeTextChangedListener(it) }
        et.setText(value ?: "")
        val watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                set(s.toString().trim())
            }
        }
        et.addTextChangedListener(watcher)
        et.tag = watcher
    }

    override fun onItemMove(fromPosition: Int, toPosition: Int) {
        Collections.swap(data, fromPosition, toPosition)
        notifyItemMoved(fromPosition, toPosition)
    }

    override fun onItemDismiss(position: Int) {
        data.removeAt(position)
        notifyItemRemoved(position)
    }
}
