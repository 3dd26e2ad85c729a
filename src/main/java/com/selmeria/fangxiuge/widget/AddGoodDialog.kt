/*
 * Builds and shows a new dialog on every call. The radio group switches between a goods entry and
 * a discount: it relabels the price field and shows or hides the name block. The quantity lives
 * only in the tv_good_number text. Confirm checks the price, and for goods also the name. It then
 * builds a SchemeGoodsDTO, dismisses the dialog and passes the entry to confirmData, which is the
 * caller's only way to receive it.
 */
package com.selmeria.fangxiuge.widget

import android.app.Activity
import android.app.Dialog
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.TextView
import com.selmeria.base.util.ToastUtil
import com.selmeria.fangxiuge.R
import com.selmeria.fangxiuge.entity.SchemeGoodsDTO

/**
 * 添加费用：一条商品（名称、单价、数量及单位/品牌/型号/规格/描述）或一条优惠减免（金额），确认后交给 listener。
 * onlySale 为 true 时只能添加优惠减免。
 */
object AddGoodDialog {
    interface OnConfirmListener {
        fun confirmData(goods: SchemeGoodsDTO)
    }

    fun createDialog(activity: Activity, listener: OnConfirmListener, onlySale: Boolean) {
        val dialog = Dialog(activity, com.selmeria.base.R.style.ios_dialog_style)
        val view = LayoutInflater.from(activity).inflate(R.layout.dialog_create_good, null)
        dialog.setContentView(view)
        val rgType = view.findViewById<RadioGroup>(R.id.rg_type)
        val tvPriceTitle = view.findViewById<TextView>(R.id.tv_price_title)
        val layoutName = view.findViewById<View>(R.id.layout_name)
        val tvNumber = view.findViewById<TextView>(R.id.tv_good_number)
        // Each call reads and trims the field afresh, so values are taken at the moment confirm is
        // pressed.
        fun text(id: Int) = view.findViewById<EditText>(id).text.toString().trim()

        // Hiding the group does not change its checked button; the confirm branch below still
        // reads checkedRadioButtonId.
        rgType.visibility = if (onlySale) View.GONE else View.VISIBLE
        rgType.setOnCheckedChangeListener { _, checkedId ->
            val shop = checkedId == R.id.rb_shop
            layoutName.visibility = if (shop) View.VISIBLE else View.GONE
            tvPriceTitle.text = if (shop) "商品单价（元）" else "优惠金额（元）"
        }
        // 数量最少为 1
        view.findViewById<View>(R.id.iv_decrease).setOnClickListener {
            // The count is parsed back from the TextView on every tap, so the shown text is the
            // only copy of the quantity.
            tvNumber.text = maxOf(1, tvNumber.text.toString().toInt() - 1).toString()
        }
        view.findViewById<View>(R.id.iv_increase).setOnClickListener {
            tvNumber.text = (tvNumber.text.toString().toInt() + 1).toString()
        }
        view.findViewById<View>(R.id.btn_cancel).setOnClickListener { dialog.dismiss() }
        view.findViewById<View>(R.id.btn_confirm).setOnClickListener {
            val price = text(R.id.et_price).toDoubleOrNull()
            // Unparsable input such as "abc" gives null and is refused. "-5" is refused, and "0"
            // is accepted.
            if (price == null || price < 0) {
                ToastUtil.showToast("请输入正确的金额")
                return@setOnClickListener
            }
            // Any checked id other than rb_shop, including -1 when nothing is checked, takes the
            // discount branch.
            val good = if (rgType.checkedRadioButtonId == R.id.rb_shop) {
                if (text(R.id.et_name).isEmpty()) {
                    ToastUtil.showToast("请输入商品名称")
                    return@setOnClickListener
                }
                // The quantity comes from the counter text. Unit, brand, series and specs may be
                // empty strings.
                SchemeGoodsDTO(text(R.id.et_name), text(R.id.et_desc), price, tvNumber.text.toString().toInt()).apply {
                    unit = text(R.id.et_unit)
                    brand = text(R.id.et_brand)
                    series = text(R.id.et_series)
                    specs = text(R.id.et_specs)
                }
            } else {
                SchemeGoodsDTO(price)
            }
            dialog.dismiss()
            listener.confirmData(good)
        }
        dialog.show()
    }
}
