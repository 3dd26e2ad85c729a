/*
 * Binds one work-order record into a list row: a header with the order number and repair area, a
 * coloured status label, a set of action buttons that each open another screen for this order
 * number, and a container of label/value rows. convert first hides every action button, wires each
 * click and empties the info container. The branch on workOrderStatus then re-shows only the
 * buttons that status allows and adds its rows, each built by getViewInflate. Rows are recycled
 * across list positions, so this reset-then-branch order keeps one order's buttons and rows from
 * appearing on another.
 */
package com.selmeria.fangxiuge.manager.adapter

import android.content.Context
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.selmeria.base.util.MoneyUtils
import com.selmeria.fangxiuge.R
import com.selmeria.fangxiuge.detail.OrderStepDetailActivity
import com.selmeria.fangxiuge.entity.UserOrderAggregationVO
import com.selmeria.fangxiuge.manager.DecorateStepActivity
import com.selmeria.fangxiuge.manager.FollowUpOrderActivity
import com.selmeria.fangxiuge.manager.UserPayTagActivity
import com.selmeria.fangxiuge.manager.WorkOrderDetailActivity

/**
 * Single-layout adapter: every position inflates item_work_order, and BaseQuickAdapter calls
 * convert each time a holder is bound to a record, including rebinding a recycled holder.
 */
class WorkOrderAdapter :
    BaseQuickAdapter<UserOrderAggregationVO, BaseViewHolder>(R.layout.item_work_order) {
    /**
     * Runs on every bind, so each view it touches must be set in full here rather than relying on
     * what an earlier bind left behind.
     */
    override fun convert(holder: BaseViewHolder, item: UserOrderAggregationVO) {
        holder
            .setText(
                R.id.tv_number,
                "订单号：${item.orderNo}"
            )
            .setText(R.id.tv_repair_target, "修缮区域：")
            .setText(R.id.tv_repair_target_desc, item.getRepairString())
        // The status text and colour are set only inside the branches below. A status outside 1 to
        // 6 matches no branch, so it adds no info rows and every action button stays hidden.
        val tvStatus = holder.getView<TextView>(R.id.tv_status)

        val tvGoCommit = holder.getView<TextView>(R.id.tv_go_commit)
        // Each action button starts hidden on every bind, and the status branches below switch on
        // only the ones that apply. Without this, a recycled row would keep buttons from the order
        // it showed before.
        tvGoCommit.visibility = View.GONE
        // Listeners are reassigned on every bind so the lambda captures this record's orderNo.
        // This replaces the listener left by the previous record bound to the holder.
        tvGoCommit.setOnClickListener {
            FollowUpOrderActivity.launch(context, item.orderNo)
        }
        val tvUserPay = holder.getView<TextView>(R.id.tv_user_pay)
        tvUserPay.visibility = View.GONE
        tvUserPay.setOnClickListener {
            UserPayTagActivity.launch(context, item.orderNo)
        }
        val tvFinish = holder.getView<TextView>(R.id.tv_finish)
        tvFinish.visibility = View.GONE
        // The completion button and the acceptance button below open the same detail screen. Only
        // the second argument differs: 1 here and 2 there.
        tvFinish.setOnClickListener {
            //完成订单 在详情页面确定
            WorkOrderDetailActivity.launch(context, 1, item.orderNo)
        }
        // Opens the same step-detail screen as tapping the whole row below, again keyed by
        // orderNo. No status branch sets this button visible.
        val tvSeeDetail = holder.getView<TextView>(R.id.tv_see_detail)
        tvSeeDetail.visibility = View.GONE
        tvSeeDetail.setOnClickListener {
            OrderStepDetailActivity.launch(context, item.orderNo)
        }

        val tvGoCheck = holder.getView<TextView>(R.id.tv_go_check)
        tvGoCheck.visibility = View.GONE

        tvGoCheck.setOnClickListener {
            //去验收
            WorkOrderDetailActivity.launch(context, 2, item.orderNo)
        }

        val tvDecorateStep = holder.getView<TextView>(R.id.tv_decorate_step)
        tvDecorateStep.visibility = View.GONE

        tvDecorateStep.setOnClickListener {
            //装修时间节点
            DecorateStepActivity.launch(context, item.orderNo)
        }
        // A tap on the row opens step detail whatever the status is. Taps on the visible buttons
        // open their own screens instead.
        holder.itemView.setOnClickListener {
            //详情
            OrderStepDetailActivity.launch(context, item.orderNo)
        }

        val llInfo = holder.getView<LinearLayout>(R.id.ll_info)
        // Clearing first is required because the branches only append. Without it, each rebind
        // would stack another copy of the rows under those from earlier binds.
        llInfo.removeAllViews()
        // Status mapping: 1 pending follow-up (blue, follow-up button); 2 followed up (orange,
        // follow-up, payment and finish buttons); 3 and 4 deal closed (green, payment and
        // decorate-step buttons, and 3 also shows the acceptance button); 5 completed (grey, no
        // buttons); 6 terminated (red, no buttons).
        when (item.workOrderStatus) {
            1 -> {
                tvStatus.text = "待跟进"
                tvStatus.setTextColor(context.getColor(com.selmeria.base.R.color.color_4d7bf6))

                // Every branch starts with the same three rows in the same order: reserved time,
                // phone, then address.
                llInfo.addView(
                    getViewInflate(
                        context,
                        "预约时间：",
                        item.reservedTime
                    )
                )

                llInfo.addView(
                    getViewInflate(
                        context,
                        "联系电话：",
                        item.phone
                    )
                )

                llInfo.addView(
                    getViewInflate(
                        context,
                        "联系地址：",
                        item.address
                    )
                )
                // The repair-content row is added only when repairProblem is neither null nor
                // blank, so a null, empty or whitespace-only value adds nothing. When present, it
                // is always the last row.
                if(!item.repairProblem.isNullOrBlank()){
                    llInfo.addView(
                        getViewInflate(
                            context,
                            "修缮内容：",
                            item.repairProblem
                        )
                    )
                }
                // Status 1 offers only the follow-up action.
                tvGoCommit.visibility = View.VISIBLE
            }
            2 -> {
                tvStatus.text = "已跟进"
                tvStatus.setTextColor(context.getColor(com.selmeria.base.R.color.color_ff7d00))
                llInfo.addView(
                    getViewInflate(
                        context,
                        "预约时间：",
                        item.reservedTime
                    )
                )

                llInfo.addView(
                    getViewInflate(
                        context,
                        "联系电话：",
                        item.phone
                    )
                )

                llInfo.addView(
                    getViewInflate(
                        context,
                        "联系地址：",
                        item.address
                    )
                )

                if(!item.repairProblem.isNullOrBlank()){
                    llInfo.addView(
                        getViewInflate(
                            context,
                            "修缮内容：",
                            item.repairProblem
                        )
                    )
                }
                // Status 2 shows three buttons: follow-up again, record a payment, and finish. The
                // finish button opens the detail screen, where completion is confirmed.
                tvGoCommit.visibility = View.VISIBLE
                tvUserPay.visibility = View.VISIBLE

                tvFinish.visibility = View.VISIBLE
            }
            3 -> {
                tvStatus.text = "已成交"
                tvStatus.setTextColor(context.getColor(com.selmeria.base.R.color.color_00b42a))
                llInfo.addView(
                    getViewInflate(
                        context,
                        "预约时间：",
                        item.reservedTime
                    )
                )

                llInfo.addView(
                    getViewInflate(
                        context,
                        "联系电话：",
                        item.phone
                    )
                )

                llInfo.addView(
                    getViewInflate(
                        context,
                        "联系地址：",
                        item.address
                    )
                )
                // Only statuses 3, 4 and 5 show the amount and acceptance rows.
                // MoneyUtils.getMoney formats orderAmount, and the yuan suffix is appended to its
                // result.
                llInfo.addView(
                    getViewInflate(
                        context,
                        "订单金额：",
                        "${MoneyUtils.getMoney(item.orderAmount)}元"
                    )
                )
                // The acceptance text is a fixed string chosen by status and is not read from the
                // record. Status 3 always reads as not yet accepted by the project manager, while
                // 4 and 5 always read as accepted.
                llInfo.addView(
                    getViewInflate(
                        context,
                        "验收状态：",
                        "项目经理未验收"
                    )
                )
                if(!item.repairProblem.isNullOrBlank()){
                    llInfo.addView(
                        getViewInflate(
                            context,
                            "修缮内容：",
                            item.repairProblem
                        )
                    )
                }

                // Status 3 alone shows the acceptance button, which opens the detail screen in
                // mode 2.
                tvGoCheck.visibility = View.VISIBLE
                tvDecorateStep.visibility = View.VISIBLE
                tvUserPay.visibility = View.VISIBLE

            }
            // Status 4 uses the same label and colour as 3. It differs only in the acceptance text
            // and in hiding the acceptance button.
            4 -> {
                tvStatus.text = "已成交"
                tvStatus.setTextColor(context.getColor(com.selmeria.base.R.color.color_00b42a))
                llInfo.addView(
                    getViewInflate(
                        context,
                        "预约时间：",
                        item.reservedTime
                    )
                )

                llInfo.addView(
                    getViewInflate(
                        context,
                        "联系电话：",
                        item.phone
                    )
                )

                llInfo.addView(
                    getViewInflate(
                        context,
                        "联系地址：",
                        item.address
                    )
                )
                llInfo.addView(
                    getViewInflate(
                        context,
                        "订单金额：",
                        "${MoneyUtils.getMoney(item.orderAmount)}元"
                    )
                )
                llInfo.addView(
                    getViewInflate(
                        context,
                        "验收状态：",
                        "项目经理已验收"
                    )
                )
                if(!item.repairProblem.isNullOrBlank()){
                    llInfo.addView(
                        getViewInflate(
                            context,
                            "修缮内容：",
                            item.repairProblem
                        )
                    )
                }


                tvUserPay.visibility = View.VISIBLE
                tvDecorateStep.visibility = View.VISIBLE

            }
            // Status 5 lists the same rows as 4, but every action button stays hidden, so the row
            // itself is the only way in.
            5 -> {
                tvStatus.text = "已完成"
                tvStatus.setTextColor(context.getColor(com.selmeria.base.R.color.color_999999))
                llInfo.addView(
                    getViewInflate(
                        context,
                        "预约时间：",
                        item.reservedTime
                    )
                )

                llInfo.addView(
                    getViewInflate(
                        context,
                        "联系电话：",
                        item.phone
                    )
                )

                llInfo.addView(
                    getViewInflate(
                        context,
                        "联系地址：",
                        item.address
                    )
                )
                llInfo.addView(
                    getViewInflate(
                        context,
                        "订单金额：",
                        "${MoneyUtils.getMoney(item.orderAmount)}元"
                    )
                )
                llInfo.addView(
                    getViewInflate(
                        context,
                        "验收状态：",
                        "项目经理已验收"
                    )
                )
                if(!item.repairProblem.isNullOrBlank()){
                    llInfo.addView(
                        getViewInflate(
                            context,
                            "修缮内容：",
                            item.repairProblem
                        )
                    )
                }

            }
            // Status 6 shows only the contact rows and the optional repair content. It has no
            // amount or acceptance rows and no action buttons.
            6 -> {
                tvStatus.text = "已终止"
                tvStatus.setTextColor(context.getColor(com.selmeria.base.R.color.color_f53f3f))
                llInfo.addView(
                    getViewInflate(
                        context,
                        "预约时间：",
                        item.reservedTime
                    )
                )

                llInfo.addView(
                    getViewInflate(
                        context,
                        "联系电话：",
                        item.phone
                    )
                )

                llInfo.addView(
                    getViewInflate(
                        context,
                        "联系地址：",
                        item.address
                    )
                )
                if(!item.repairProblem.isNullOrBlank()){
                    llInfo.addView(
                        getViewInflate(
                            context,
                            "修缮内容：",
                            item.repairProblem
                        )
                    )
                }

            }
        }


    }

    /**
     * Builds one label/value row. Both strings are parsed as HTML, so markup or entities inside
     * reservedTime, phone, address or repairProblem are rendered rather than shown literally.
     */
    private fun getViewInflate(
        context: Context,
        text: String,
        textDesc: String
    ): View {
        // The row is inflated with no parent, so the root's layout_ attributes in item_text_view
        // do not become layout params. addView then gives it the LinearLayout's default params.
        val view = LayoutInflater.from(context).inflate(R.layout.item_text_view, null)
        // The one-argument Html.fromHtml returns a Spanned, and the TextView renders it with its
        // formatting. A label such as "预约时间：" contains no tags, so it shows unchanged.
        view.findViewById<TextView>(R.id.tv_text).text = Html.fromHtml(text)
        view.findViewById<TextView>(R.id.tv_text_desc).text = Html.fromHtml(textDesc)
        return view
    }
}
