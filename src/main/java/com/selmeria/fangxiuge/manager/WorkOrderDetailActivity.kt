/*
 * Shows one work order, fetched by its order number, and lets the user view it, terminate it with
 * a remark, or confirm its acceptance, depending on the mode passed in the launch intent. launch
 * packs the mode and the order number into the intent. initData reads them, sets the title and
 * requests the detail; its success callback fills the views and wires the bottom buttons for that
 * mode. The terminate and accept requests can only be reached through those buttons, so they run
 * after orderNo has been checked as non-blank. Each successful post shows a toast and closes the
 * screen, and each failed request shows the server's message.
 */
package com.selmeria.fangxiuge.manager

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selmeria.base.AppConfig
import com.selmeria.base.BaseActivity
import com.selmeria.base.entity.LoginInfoUtil
import com.selmeria.base.http.HttpManager
import com.selmeria.base.http.RxResult
import com.selmeria.base.http.callback.RxCallback
import com.selmeria.base.util.MoneyUtils
import com.selmeria.base.widget.NIOSDialog
import com.selmeria.fangxiuge.R
import com.selmeria.fangxiuge.entity.FileDTO
import com.selmeria.fangxiuge.entity.UserOrderDetailVO
import com.selmeria.fangxiuge.user.adapter.GoodsAdapter

/**
 * Mode values: 1 terminates the order, 2 confirms acceptance, and any other value shows read-only
 * details.
 */
class WorkOrderDetailActivity : BaseActivity() {

    /**
     * Read from the TYPE extra; it defaults to 0 when absent, which falls into the read-only
     * branch.
     */
    private var type = 0
    /**
     * Read from the DATA extra; every request sends it with a non-null assertion that relies on
     * the blank check in initData.
     */
    private var orderNo: String? = null
    /**
     * Sent as the acceptance picture list when the mode is 2.
     */
    val fileList: List<FileDTO> = ArrayList()
    private lateinit var tvTitle: TextView
    private lateinit var tvTime: TextView
    private lateinit var tvStatus: TextView
    private lateinit var tvRepairTarget: TextView
    private lateinit var tvAddress: TextView
    private lateinit var tvPhone: TextView
    private lateinit var tvDesc: TextView
    private lateinit var rvGoods: RecyclerView
    private lateinit var etRemark: EditText
    private lateinit var tvSum: TextView
    private lateinit var tvCancel: TextView
    private lateinit var tvCommit: TextView

    /**
     * The views that initView and the detail callback look up by id come from this layout.
     */
    override fun getContentViewId(): Int {
        return R.layout.activity_work_order_detail
    }

    /**
     * Must run before initData, because the detail callback writes to these lateinit views.
     */
    override fun initView() {
        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }
        tvTitle = findViewById(R.id.tv_title)
        tvTime = findViewById(R.id.tv_time)
        tvStatus = findViewById(R.id.tv_status)
        tvRepairTarget = findViewById(R.id.tv_repair_target)
        tvAddress = findViewById(R.id.tv_address)
        tvPhone = findViewById(R.id.tv_phone)
        tvDesc = findViewById(R.id.tv_repair_desc)
        rvGoods = findViewById(R.id.rv_goods)
        etRemark = findViewById(R.id.et_remark)
        tvSum = findViewById(R.id.tv_sum)
        rvGoods.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        tvCancel = findViewById(R.id.tv_cancel)
        tvCommit = findViewById(R.id.tv_confirm)
    }

    override fun initData() {
        type = intent.getIntExtra("TYPE", 0)
        orderNo = intent.getStringExtra("DATA")
        // A missing or blank order number only shows a toast: no request goes out, and the title,
        // status and buttons keep whatever the layout defines.
        if (orderNo.isNullOrBlank()) {
            showToast("数据异常")
        } else {
            if (type == 1) {
                tvTitle.text = "终止订单"
            } else if (type == 2) {
                tvTitle.text = "验收情况"
            } else {
                tvTitle.text = "订单详情"
            }
            // LinkedHashMap keeps the query parameters in insertion order.
            val paramsMap: MutableMap<String, Any> = LinkedHashMap()
            paramsMap["orderNo"] = orderNo!!
            paramsMap["userType"] = LoginInfoUtil.getUserRole()
            HttpManager.doGet(AppConfig.Api.GET_ORDER_DETAIL, paramsMap, object : RxCallback(this, false) {
                override fun onSuccess(result: RxResult) {
                    val data = result.getData(UserOrderDetailVO::class.java)
                    tvTime.text = "预约时间：" + data.userOrderVO.reservedTime
                    // A null workOrderVO maps to 0. A 0, a null status or any value above 6
                    // matches no branch, so tvStatus keeps its layout text. Statuses 3 and 4 show
                    // the same label and green colour.
                    when (if (data.workOrderVO != null) data.workOrderVO?.workOrderStatus else 0) {
                        1 -> {
                            tvStatus.text = "去跟进"
                            tvStatus.setTextColor(getColor(com.selmeria.base.R.color.color_4d7bf6))
                        }
                        2 -> {
                            tvStatus.text = "已跟进"
                            tvStatus.setTextColor(getColor(com.selmeria.base.R.color.color_ff7d00))
                        }
                        3 -> {
                            tvStatus.text = "已成交"
                            tvStatus.setTextColor(getColor(com.selmeria.base.R.color.color_00b42a))
                        }
                        4 -> {
                            tvStatus.text = "已成交"
                            tvStatus.setTextColor(getColor(com.selmeria.base.R.color.color_00b42a))
                        }
                        5 -> {
                            tvStatus.text = "已完成"
                            tvStatus.setTextColor(getColor(com.selmeria.base.R.color.color_999999))
                        }
                        6 -> {
                            tvStatus.text = "已终止"
                            tvStatus.setTextColor(getColor(com.selmeria.base.R.color.color_f53f3f))
                        }
                    }
                    tvRepairTarget.text = "修缮区域：" + data.userOrderVO.repairString
                    tvAddress.text = data.userOrderVO.address.toString()
                    tvPhone.text = "联系电话：" + data.userOrderVO.phone
                    // Unlike the other fields, a null repairProblem becomes an empty string, so
                    // the label never ends with the word null.
                    tvDesc.text = "修缮内容：" + (data.userOrderVO.repairProblem ?: "")
                    // A new adapter is attached on every successful load, so the list shows empty
                    // when the order has no scheme goods.
                    val adapter = GoodsAdapter()
                    // The sum is written only when a scheme exists with at least one good;
                    // otherwise tv_sum keeps its layout text.
                    if (data.schemeVO != null && !data.schemeVO.goodsList.isNullOrEmpty()) {
                        adapter.setNewInstance(data.schemeVO.goodsList)
                        tvSum.text = "共计：￥" + MoneyUtils.getMoney(data.schemeVO.orderAmount) + "元"
                    }
                    rvGoods.adapter = adapter
                    // The mode decides which sections and bottom buttons are visible and what the
                    // confirm button does.
                    when (type) {
                        1 -> {
                            // Terminate mode hides the goods and upload sections and shows the
                            // remark box that goFinishOrder reads.
                            findViewById<View>(R.id.layout_good).visibility = View.GONE
                            findViewById<View>(R.id.layout_remark).visibility = View.VISIBLE
                            findViewById<View>(R.id.layout_upload).visibility = View.GONE
                            tvCommit.text = "终止"
                            // Termination happens only after the positive dialog button is
                            // pressed; the negative button just closes the dialog.
                            tvCommit.setOnClickListener {
                                NIOSDialog.Builder(activity)
                                    .setTitle("是否确认终止订单？")
                                    .setPositiveButton("确定") { dialog, _ ->
                                        dialog.dismiss()
                                        goFinishOrder()
                                    }
                                    .setNegativeButton("取消") { dialog, _ -> dialog.dismiss() }
                                    .show()
                            }
                            tvCancel.setOnClickListener { finish() }
                            tvCancel.visibility = View.VISIBLE
                        }
                        // Acceptance mode shows the goods, hides the remark and upload sections,
                        // and leaves only the confirm button.
                        2 -> {
                            findViewById<View>(R.id.layout_good).visibility = View.VISIBLE
                            findViewById<View>(R.id.layout_upload).visibility = View.GONE
                            findViewById<View>(R.id.layout_remark).visibility = View.GONE
                            tvCancel.visibility = View.GONE
                            tvCommit.visibility = View.VISIBLE
                            tvCommit.text = "验收完成"
                            tvCommit.setOnClickListener {
                                NIOSDialog.Builder(activity)
                                    .setMessage(if (data.payDetailVO.unPaidAmount > 0) "当前用户待支付金额" + MoneyUtils.getMoney(data.payDetailVO.unPaidAmount) + "元，是否发起验收？" else "是否发起验收？")
                                    .setPositiveButton("确定") { dialog, _ ->
                                        dialog.dismiss()
                                        acceptOrder(fileList)
                                    }
                                    .setNegativeButton("取消") { dialog, _ -> dialog.dismiss() }
                                    .show()
                            }
                        }
                        else -> {
                            // Read-only mode hides both bottom buttons, leaving only the fetched
                            // details and goods.
                            findViewById<View>(R.id.layout_upload).visibility = View.GONE
                            findViewById<View>(R.id.layout_good).visibility = View.VISIBLE
                            findViewById<View>(R.id.layout_remark).visibility = View.GONE
                            tvCancel.visibility = View.GONE
                            tvCommit.visibility = View.GONE
                            tvCommit.text = "确定"
                            tvCommit.setOnClickListener { finish() }
                        }
                    }
                }

                // On a failed detail request only the server message appears, and the views keep
                // their layout defaults.
                override fun onError(errorCode: Int, errorMsg: String?) {
                    showToast(errorMsg)
                }
            })
        }
    }

    /**
     * Sends the termination with the typed remark. An empty or whitespace-only remark stops with a
     * toast before any request is made.
     */
    private fun goFinishOrder() {
        val remark = etRemark.text.toString()
        if (remark.isBlank()) {
            showToast("请填写备注")
        } else {
            val paramsMap: MutableMap<String, Any> = LinkedHashMap()
            // The assertion holds because this method is only reached from a button wired inside
            // the detail callback, which runs only after the blank check passed.
            paramsMap["orderNo"] = orderNo!!
            paramsMap["remark"] = remark
            HttpManager.doPostJson(AppConfig.Api.POST_WORK_TERMINATE_ORDER, paramsMap, object : RxCallback(this, false) {
                override fun onSuccess(result: RxResult) {
                    showToast("终止成功")
                    finish()
                }

                override fun onError(errorCode: Int, errorMsg: String?) {
                    showToast(errorMsg)
                }
            })
        }
    }

    /**
     * Posts the acceptance as JSON, with the order number and the given picture list as the body
     * fields.
     */
    private fun acceptOrder(acceptPicList: List<FileDTO>) {
        val paramsMap: MutableMap<String, Any> = LinkedHashMap()
        paramsMap["orderNo"] = orderNo!!
        paramsMap["acceptPicList"] = acceptPicList
        HttpManager.doPostJson(AppConfig.Api.POST_WORK_ACCEPT_ORDER, paramsMap, object : RxCallback(this, false) {
            // Closing the screen returns to whichever screen launched it.
            override fun onSuccess(result: RxResult) {
                showToast("验收成功")
                finish()
            }

            override fun onError(errorCode: Int, errorMsg: String?) {
                showToast(errorMsg)
            }
        })
    }

    companion object {
        /**
         * The extra keys must match the ones initData reads; type selects the mode, and orderNo is
         * the order to load.
         */
        fun launch(context: Context, type: Int, orderNo: String) {
            val intent = Intent(context, WorkOrderDetailActivity::class.java)
            intent.putExtra("TYPE", type)
            intent.putExtra("DATA", orderNo)
            context.startActivity(intent)
        }
    }
}
