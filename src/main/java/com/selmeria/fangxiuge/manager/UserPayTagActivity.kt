/*
 * Loads an order's payment summary and its past payment records by order number, then lets the
 * user record an offline payment with an amount and a picked time. `launch` passes the order
 * number as the "DATA" extra, and `initData` reads it and fetches the details. The confirm button
 * gets its listener only after that fetch succeeds; it opens a dialog that calls `commitData`.
 * `commitData` checks the input, adds seconds to the time, posts the payment and closes the screen
 * on success.
 */
package com.selmeria.fangxiuge.manager

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.selmeria.base.AppConfig
import com.selmeria.base.BaseActivity
import com.selmeria.base.http.HttpManager
import com.selmeria.base.http.RxResult
import com.selmeria.base.http.callback.RxCallback
import com.selmeria.base.util.DateHelper
import com.selmeria.base.util.MoneyUtils
import com.selmeria.base.widget.NIOSDialog
import com.selmeria.fangxiuge.R
import com.selmeria.fangxiuge.entity.OrderPayDTO
import com.selmeria.fangxiuge.entity.OrderPayDetailVO

class UserPayTagActivity : BaseActivity() {
    private var orderNo: String? = null

    companion object {
        @JvmStatic
        fun launch(context: Context, orderNo: String) {
            val intent = Intent(context, UserPayTagActivity::class.java).apply {
                // The "DATA" key must match the one `initData` reads, or the screen stops with an
                // error toast.
                putExtra("DATA", orderNo)
            }
            context.startActivity(intent)
        }
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_user_pay_tag
    }

    lateinit var tvSum: TextView
    lateinit var tvDeposit: TextView
    lateinit var tvBalance: TextView
    lateinit var tvPay: TextView
    lateinit var layoutPay: LinearLayout
    /**
     * Holds the picked time as yyyy-MM-dd HH:mm and stays blank until a time is chosen;
     * `commitData` treats blank as no time selected.
     */
    private lateinit var tvTime: TextView
    private lateinit var etNum: EditText
    lateinit var tvConfirm: TextView

    override fun initView() {
        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }
        tvSum = findViewById(R.id.tv_sum)
        tvDeposit = findViewById(R.id.tv_deposit_amount)
        tvBalance = findViewById(R.id.tv_balance_amount)
        tvPay = findViewById(R.id.tv_pay)
        layoutPay = findViewById(R.id.layout_pay)
        etNum = findViewById(R.id.et_num)
        tvTime = findViewById(R.id.tv_pay_time)
        tvConfirm = findViewById(R.id.tv_confirm)
        tvTime.setOnClickListener {
            // The picker callback overwrites the label each time, so only the most recent choice
            // is submitted.
            TimePickerBuilder(this@UserPayTagActivity) { date, _ ->
                tvTime.text = DateHelper.formatDate("yyyy-MM-dd HH:mm", date.time)
            }
                // year, month, day, hour, minute; no seconds
                .setType(booleanArrayOf(true, true, true, true, true, false))
                .build()
                .show()
            hideIM()
        }

    }

    override fun initData() {
        orderNo = intent.getStringExtra("DATA")
        // A missing or blank order number returns here, so no request is sent and the confirm
        // button never gets a listener.
        if (orderNo.isNullOrBlank()) {
            showToast("数据异常")
            return
        }
        val params = linkedMapOf<String, Any>()
        params["orderNo"] = orderNo!!
        HttpManager.doGet(AppConfig.Api.GET_ORDER_PAY_DETAIL, params, object : RxCallback(this, false) {
            override fun onSuccess(result: RxResult) {
                val info = result.getData(OrderPayDetailVO::class.java)
                tvSum.text = "方案金额：${MoneyUtils.getMoney(info.orderAmount)}元"
                tvDeposit.text = "定金金额：${MoneyUtils.getMoney(info.depositAmount)}元"
                tvBalance.text = "尾款金额：${MoneyUtils.getMoney(info.balanceAmount)}元"
                tvPay.text = "已付：${MoneyUtils.getMoney(info.paidAmount)}元  待付：${MoneyUtils.getMoney(info.unPaidAmount)}元"
                // Clears old rows first so the record list is rebuilt rather than appended to.
                layoutPay.removeAllViews()
                info.payRecords.forEach {
                    layoutPay.addView(getInflateView(it))
                }
                // Wired only inside `onSuccess`, so after a failed load tapping confirm does
                // nothing.
                tvConfirm.setOnClickListener {
                    NIOSDialog.Builder(activity)
                        .setTitle("是否确认提交")
                        .setPositiveButton("确定") { dialogInterface, _ ->
                            dialogInterface.dismiss()
                            commitData()
                        }
                        .setNegativeButton("取消") { dialogInterface, _ ->
                            dialogInterface.dismiss()
                        }
                        .show()
                }
            }

            override fun onError(errorCode: Int, errorMsg: String?) {
                showToast(errorMsg)
            }

        })
    }

    fun commitData() {
        val amount = etNum.text.toString().toDoubleOrNull()
        val time = tvTime.text.toString()
        // The amount is checked before the time, so only one prompt shows per tap.
        if (amount == null) {
            showToast("请输入金额")
        } else if (time.isBlank()) {
            showToast("请选择付款时间")
        } else {
            val params = linkedMapOf<String, Any>()
            params["amount"] = amount
            // Converts the minute-precision label to the posted format, e.g. a picked 14:30 is
            // sent as 14:30:00.
            params["payTime"] = DateHelper.formatDate(time, "yyyy-MM-dd HH:mm", "yyyy-MM-dd HH:mm:ss")
            // Non-null here because the confirm listener is set only after `initData` passed its
            // blank check.
            params["orderNo"] = orderNo!!
            HttpManager.doPostJson(AppConfig.Api.POST_ORDER_PAY_OFFLINE, params, object : RxCallback(this, false) {
                override fun onSuccess(result: RxResult) {
                    showToast("提交成功")
                    finish()
                }

                override fun onError(errorCode: Int, errorMsg: String?) {
                    showToast(errorMsg)
                }
            })
        }
    }

    /**
     * Inflates one row per payment record with a null parent, so the row's root layout params from
     * XML are not applied.
     */
    internal fun getInflateView(item: OrderPayDTO): View {
        val view = LayoutInflater.from(this@UserPayTagActivity).inflate(R.layout.item_pay_record, null)
        view.findViewById<TextView>(R.id.tv_pay_num).text = "支付金额：" + MoneyUtils.getMoney(item.amount) + "元"
        // `payTime` is shown through `toString` exactly as received, without date formatting.
        view.findViewById<TextView>(R.id.tv_time).text = item.payTime.toString()
        return view
    }
}
