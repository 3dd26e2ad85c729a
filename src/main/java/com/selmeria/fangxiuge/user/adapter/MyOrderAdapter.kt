/*
 * Binds each order record into a list row, choosing the status label, its colour, the info lines
 * and which action buttons appear from userOrderStatus. convert first hides every action button
 * and wires its click handler, then the when block turns on only the buttons the status allows and
 * refills the info container with rows built by getViewInflate. Cancelling goes through a
 * confirmation dialog and passes the order number to the CallBack supplied by the adapter's owner.
 * Every other action opens a detail screen directly with the order number.
 */
package com.selmeria.fangxiuge.user.adapter

import android.content.Context
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.selmeria.base.util.MoneyUtils
import com.selmeria.base.widget.NIOSDialog
import com.selmeria.fangxiuge.R
import com.selmeria.fangxiuge.detail.OrderStepDetailActivity
import com.selmeria.fangxiuge.entity.UserOrderAggregationVO
import com.selmeria.fangxiuge.user.AppointmentDetailActivity
import com.selmeria.fangxiuge.user.OrderDetailActivity
import com.selmeria.fangxiuge.user.SchemeDetailActivity
import com.selmeria.fangxiuge.user.UserDecorateStepActivity

class MyOrderAdapter(private val callback: CallBack) :
    BaseQuickAdapter<UserOrderAggregationVO, BaseViewHolder>(R.layout.item_my_order_info) {
    override fun convert(holder: BaseViewHolder, item: UserOrderAggregationVO) {
        // The red dot is hidden whenever showRedPoint is false and shown otherwise, so it is set
        // again on every bind.
        holder.setGone(R.id.view_dot, !item.showRedPoint)
        holder.setText(R.id.tv_number, "订单号：${item.orderNo}")
            .setText(R.id.tv_repair_target, "修缮区域：")
            .setText(R.id.tv_repair_target_desc, item.getRepairString())

        val tvStatus = holder.getView<TextView>(R.id.tv_status)

        // 根据不同状态显示不同按钮
        // 取消预约
        val tvCancel = holder.getView<TextView>(R.id.tv_cancel)

        // Rows are recycled, so each button is reset to GONE here before the status branch
        // decides. Without this, buttons from a previously bound order would stay visible.
        tvCancel.visibility = View.GONE
        tvCancel.setOnClickListener {
            NIOSDialog.Builder(context)
                .setTitle("是否确定取消预约？")
                .setNegativeButton("取消") { dialogInterface, i -> dialogInterface.dismiss() }
                .setPositiveButton("确定") { dialogInterface, i ->
                    callback.onCancel(item.orderNo)
                    // The callback runs before the dialog closes. The adapter itself neither
                    // removes nor refreshes the row, so any list update after cancelling must come
                    // from the CallBack implementation.
                    dialogInterface.dismiss()
                }
                .create().show()
        }
        // 查看装修进度
        val tvDecorateSchedule: TextView = holder.getView(R.id.tv_decorate_schedule)
        tvDecorateSchedule.visibility = View.GONE
        tvDecorateSchedule.setOnClickListener {
            UserDecorateStepActivity.launch(context, item.orderNo)
        }
        // 查看进度
        val tvSeeSchedule = holder.getView<TextView>(R.id.tv_see_schedule)
        tvSeeSchedule.visibility = View.GONE
        // userOrderDetailStatus, not userOrderStatus, picks both label and target. A value of 3
        // shows 查看方案 and opens the step detail screen, and any other value opens the appointment
        // detail screen. The button is only made visible in the userOrderStatus 1 branch.
        if (item.userOrderDetailStatus == 3) {
            tvSeeSchedule.text = "查看方案"
        } else {
            tvSeeSchedule.text = "查看进度"
        }
        tvSeeSchedule.setOnClickListener {
            if (item.userOrderDetailStatus == 3) {
                OrderStepDetailActivity.launch(context, item.orderNo)
            } else {
                AppointmentDetailActivity.launch(context, item.orderNo)
            }
        }

        // 查看方案
        val tvSeeDetail = holder.getView<TextView>(R.id.tv_see_detail)
        tvSeeDetail.visibility = View.GONE
        tvSeeDetail.setOnClickListener {
            SchemeDetailActivity.launch(context, 0, item.orderNo)
        }

        //查看验收
        val tvGoCheck = holder.getView<TextView>(R.id.tv_go_check)
        tvGoCheck.visibility = View.GONE
        tvGoCheck.setOnClickListener {
            OrderDetailActivity.launch(context, 1, item.orderNo)
        }
        // Tapping anywhere else on the row opens the step detail screen, whatever the status.
        holder.itemView.setOnClickListener {
            OrderStepDetailActivity.launch(context, item.orderNo)
        }

        val llInfo = holder.getView<LinearLayout>(R.id.ll_info)
        // Recycled rows keep their old child views, so without clearing, the info lines would pile
        // up on every bind.
        llInfo.removeAllViews()
        // Codes 1 to 4 are shown as 已预约, 进行中, 已完成 and 已取消. Any other value adds no info rows,
        // leaves all buttons hidden and keeps whatever status text and colour the recycled row
        // last had.
        when (item.userOrderStatus) {
            1 -> {
                tvStatus.text = "已预约"
                tvStatus.setTextColor(context.getColor(com.selmeria.base.R.color.color_4d7bf6))

                llInfo.addView(getViewInflate(context, "预约时间：", item.reservedTime))
                // A null repairProblem shows as an empty value rather than failing.
                llInfo.addView(getViewInflate(context, "修缮内容：", item.repairProblem ?: ""))

                tvCancel.visibility = View.VISIBLE
                tvSeeSchedule.visibility = View.VISIBLE
            }

            2 -> {
                tvStatus.text = "进行中"
                tvStatus.setTextColor(context.getColor(com.selmeria.base.R.color.color_ff7d00))

                llInfo.addView(getViewInflate(context, "下单时间：", item.depositPayTime ?: ""))
                // The amount is formatted by MoneyUtils.getMoney and suffixed with 元.
                llInfo.addView(
                    getViewInflate(
                        context,
                        "订单金额：",
                        "${MoneyUtils.getMoney(item.orderAmount)}元"
                    )
                )
                llInfo.addView(getViewInflate(context, "修缮内容：", item.repairProblem ?: ""))

                tvDecorateSchedule.visibility = View.VISIBLE
                // The acceptance button needs workOrderStatus 4 on top of the in-progress state.
                // Otherwise only the decoration-progress button shows.
                if (item.workOrderStatus == 4) {
                    tvGoCheck.visibility = View.VISIBLE
                }

            }

            3 -> {
                tvStatus.text = "已完成"
                tvStatus.setTextColor(context.getColor(com.selmeria.base.R.color.color_00b42a))

                llInfo.addView(getViewInflate(context, "下单时间：", item.depositPayTime ?: ""))
                llInfo.addView(
                    getViewInflate(
                        context,
                        "订单金额：",
                        "${MoneyUtils.getMoney(item.orderAmount)}元"
                    )
                )
                llInfo.addView(getViewInflate(context, "修缮内容：", item.repairProblem ?: ""))
                tvDecorateSchedule.visibility = View.GONE

            }

            4 -> {
                tvStatus.text = "已取消"
                tvStatus.setTextColor(context.getColor(com.selmeria.base.R.color.color_f53f3f))

                // Cancelled orders show the same reservation-time and content lines as booked
                // ones, but every button stays hidden.
                llInfo.addView(getViewInflate(context, "预约时间：", item.reservedTime))
                llInfo.addView(getViewInflate(context, "修缮内容：", item.repairProblem ?: ""))
            }
        }
    }

    /**
     * Inflates one label/value line with a null parent, so it takes the container's default layout
     * params when added. The label goes through Html.fromHtml, so markup in it is rendered, while
     * the value is set as plain text.
     */
    private fun getViewInflate(
        context: Context,
        text: String,
        textDesc: String
    ): View {
        val view = LayoutInflater.from(context).inflate(R.layout.item_text_view, null)

        val tvText = view.findViewById<TextView>(R.id.tv_text)
        val tvTextDesc = view.findViewById<TextView>(R.id.tv_text_desc)
        tvText.text = Html.fromHtml(text)
        tvTextDesc.text = textDesc

        return view
    }

    /**
     * Implemented by the list's owner. onCancel is only called after the user confirms the cancel
     * dialog, and it receives just the order number.
     */
    interface CallBack {
        fun onCancel(orderNo: String)
    }
}
