/*
 * Shows the decoration progress of one order and lets the user add a new decoration step to it.
 * The order number arrives through the "DATA" intent extra and is kept in orderNo, which the
 * detail link, the order fetch and the step post all read. initData loads the order detail,
 * colours the two-stage header through stepOne or stepTwo, then groups the order's decoration
 * steps into DecorateItem rows for DecorateStepAdapter. Tapping the status text opens
 * DecorateDialog; after a successful post, initData runs again so the list and header reflect the
 * new step.
 */
package com.selmeria.fangxiuge.manager

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.selmeria.base.AppConfig
import com.selmeria.base.BaseActivity
import com.selmeria.base.entity.LoginInfoUtil
import com.selmeria.base.http.HttpManager
import com.selmeria.base.http.RxResult
import com.selmeria.base.http.callback.RxCallback
import com.selmeria.base.util.DateHelper
import com.selmeria.base.util.ViewUtils
import com.selmeria.fangxiuge.R
import com.selmeria.fangxiuge.detail.OrderStepDetailActivity
import com.selmeria.fangxiuge.entity.DecorateItem
import com.selmeria.fangxiuge.entity.DecorateStepVO
import com.selmeria.fangxiuge.entity.UserOrderDetailVO
import com.selmeria.fangxiuge.manager.adapter.DecorateStepAdapter
import com.selmeria.fangxiuge.widget.DecorateDialog

class DecorateStepActivity : BaseActivity() {
    /**
     * Holds the order number from the "DATA" extra; every `!!` read throws NullPointerException if
     * the extra was absent.
     */
    private var orderNo: String? = null
    private lateinit var rvDecorate: RecyclerView
    private lateinit var tvUserName: TextView
    private lateinit var tvCommitStatus: TextView

    override fun initView() {
        // The key must match the one launch writes.
        orderNo = intent.getStringExtra("DATA")
        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }
        tvUserName = findViewById(R.id.tv_user_name)
        rvDecorate = findViewById(R.id.rv_docorate)
        tvCommitStatus = findViewById(R.id.tv_add_status)
        findViewById<View>(R.id.tv_see_detail).setOnClickListener {
            // orderNo is read when the click happens, not when the listener is attached.
            OrderStepDetailActivity.launch(this, orderNo!!)
        }
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_docorate_step
    }

    override fun initData() {
        // LinkedHashMap keeps the query parameters in insertion order.
        val params: MutableMap<String, Any> = LinkedHashMap()
        params["orderNo"] = orderNo!!
        params["userType"] = LoginInfoUtil.getUserRole()
        HttpManager.doGet(AppConfig.Api.GET_ORDER_DETAIL,
                params,
                object : RxCallback(this@DecorateStepActivity, false) {
                    override fun onSuccess(data: RxResult) {
                        val vo = data.getData(UserOrderDetailVO::class.java)
                        tvUserName.text = vo.userOrderVO.userName + ",您好"
                        val items: MutableList<DecorateItem> = ArrayList()
                        val ongoingSteps: MutableList<DecorateStepVO> = ArrayList()
                        val acceptedSteps: MutableList<DecorateStepVO> = ArrayList()
                        // Only status 5 selects stepOne; 6, 7 and every other value fall through
                        // to stepTwo.
                        when (vo.userOrderVO.userOrderDetailStatus) {
                            7 -> stepTwo()
                            6 -> stepTwo()
                            5 -> stepOne()
                            else -> stepTwo()
                        }
                        // A fresh layout manager is set on each load, including the reload after a
                        // post.
                        rvDecorate.layoutManager = LinearLayoutManager(baseContext, LinearLayoutManager.VERTICAL, false)
                        if (vo.decorateVO != null) {
                            // Reformats the start time from "yyyy-MM-dd HH:mm:ss" to "yyyy-MM-dd",
                            // keeping only the day part for the first row.
                            val date = DateHelper.formatDate(vo.decorateVO.decorateStartTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd")
                            // This first row carries no step list, only the formatted date and
                            // type 1.
                            items.add(DecorateItem(null, date, 1))
                            if (vo.decorateVO.decorateSteps != null && vo.decorateVO.decorateSteps.isNotEmpty()) {
                                // Steps are split by their step value: 0 goes to the first group,
                                // 1 to the second, and any other value is dropped.
                                for (stepVO in vo.decorateVO.decorateSteps) {
                                    if (stepVO.step == 0) {
                                        ongoingSteps.add(stepVO)
                                    }
                                    if (stepVO.step == 1) {
                                        acceptedSteps.add(stepVO)
                                    }
                                }
                            }
                            // Empty groups get no row, so with no steps the list shows only the
                            // date row; with a null decorateVO the list is empty.
                            if (ongoingSteps.isNotEmpty()) {
                                items.add(DecorateItem(ongoingSteps, "开展中", 2))
                            }
                            if (acceptedSteps.isNotEmpty()) {
                                items.add(DecorateItem(acceptedSteps, "项目经理已验收", 2))
                            }
                        }
                        // The adapter's isUser flag is true only for user role 1.
                        val isUser = LoginInfoUtil.getUserRole() == 1
                        // The adapter is rebuilt on each load, so a reload after posting does not
                        // add rows to an old list.
                        val adapter = DecorateStepAdapter(this@DecorateStepActivity, isUser)
                        adapter.setNewInstance(items)
                        rvDecorate.adapter = adapter
                        // The listener is attached only after a successful load, so before that
                        // the status text does nothing on tap.
                        tvCommitStatus.setOnClickListener { addDecorateStepDialog() }
                    }

                    override fun onError(errorCode: Int, errorMsg: String) {
                        showToast(errorMsg)
                    }
                }
        )
    }

    private fun addDecorateStepDialog() {
        // Ignores a tap that follows the previous one too closely, so two dialogs cannot open from
        // a double tap.
        if (ViewUtils.isFastClick()) {
            return
        }
        DecorateDialog.createDecorateDialog(this, object : DecorateDialog.OnConfirmListener {
            override fun confirmData(params: MutableMap<String, Any>) {
                // The map from the dialog is filled with the order number, project manager id and
                // submit time before it is posted.
                params["orderNo"] = orderNo!!
                params["pmUserId"] = LoginInfoUtil.getLoginInfo().userId
                // The submit time comes from the device clock, formatted as "yyyy-MM-dd HH:mm:ss".
                params["decorateTime"] = DateHelper.formatDate("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis())
                HttpManager.doPostJson(AppConfig.Api.POST_DECORATE_STEP,
                        params,
                        object : RxCallback(this@DecorateStepActivity, false) {
                            override fun onSuccess(data: RxResult) {
                                showToast("保存成功")
                                // Re-runs the whole load so the header, rows and click listener
                                // are rebuilt from server data.
                                initData()
                            }

                            override fun onError(errorCode: Int, errorMsg: String) {
                                showToast(errorMsg)
                            }
                        })
            }
        })
    }

    companion object {
        /**
         * Entry point for other screens; the order number is stored under "DATA" for initView to
         * read.
         */
        fun launch(context: Context, orderNo: String) {
            val intent = Intent(context, DecorateStepActivity::class.java)
            intent.putExtra("DATA", orderNo)
            context.startActivity(intent)
        }
    }

    /**
     * Highlights only the first stage marker and its label and greys the second; the divider is
     * not touched.
     */
    fun stepOne() {
        val tvStatus1 = findViewById<TextView>(R.id.tv_status1)
        val tvStatus2 = findViewById<TextView>(R.id.tv_status2)
        val tvStatus1Desc = findViewById<TextView>(R.id.tv_status1_desc)
        val tvStatus2Desc = findViewById<TextView>(R.id.tv_status2_desc)
        val tvStatus = findViewById<TextView>(R.id.tv_status)
        tvStatus1.setBackgroundResource(R.drawable.back_circle_4d7bf6)
        tvStatus2.setBackgroundResource(R.drawable.back_circle_c9cdd4)
        tvStatus1Desc.setTextColor(getColor(com.selmeria.base.R.color.color_4d7bf6))
        tvStatus2Desc.setTextColor(getColor(com.selmeria.base.R.color.color_999999))
        tvStatus.text = "飞速装修中..."
    }

    /**
     * Highlights both stage markers, both labels and the divider between them.
     */
    fun stepTwo() {
        val tvStatus1 = findViewById<TextView>(R.id.tv_status1)
        val tvStatus2 = findViewById<TextView>(R.id.tv_status2)
        val tvStatus1Desc = findViewById<TextView>(R.id.tv_status1_desc)
        val tvStatus2Desc = findViewById<TextView>(R.id.tv_status2_desc)
        val tvStatus = findViewById<TextView>(R.id.tv_status)
        val viewDivide = findViewById<View>(R.id.view_divide)
        tvStatus2.setBackgroundResource(R.drawable.back_circle_4d7bf6)
        tvStatus1.setBackgroundResource(R.drawable.back_circle_4d7bf6)
        tvStatus2Desc.setTextColor(getColor(com.selmeria.base.R.color.color_4d7bf6))
        tvStatus.text = "装修已完成..."
        viewDivide.setBackgroundResource(com.selmeria.base.R.color.color_4d7bf6)
        tvStatus1Desc.setTextColor(getColor(com.selmeria.base.R.color.color_4d7bf6))
    }
}
