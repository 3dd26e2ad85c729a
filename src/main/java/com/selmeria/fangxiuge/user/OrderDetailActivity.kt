/*
 * Shows one order's details, fetched by order number, in one of two modes chosen by the integer
 * type passed at launch. In one mode a progress section and an acceptance action appear; in the
 * other, a contract-signing action appears. launch packs the type and order number into the
 * intent, and initView reads them and sets the mode's fixed visibility. On every resume, getData
 * fills the views and rewires tvCommit according to type and the server's order status. Acceptance
 * posts to the server and then opens the payment screen, while signing first checks real-name
 * verification; an EventClose event received through EventBus closes the screen.
 */
package com.selmeria.fangxiuge.user

import android.content.Context
import android.content.Intent
import android.text.Html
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
import com.selmeria.base.util.MoneyUtils
import com.selmeria.base.util.ViewUtils
import com.selmeria.base.widget.NIOSDialog
import com.selmeria.fangxiuge.ContractActivity
import com.selmeria.fangxiuge.R
import com.selmeria.fangxiuge.entity.UserOrderDetailVO
import com.selmeria.fangxiuge.entity.VertifyUser
import com.selmeria.fangxiuge.event.EventClose
import com.selmeria.fangxiuge.user.adapter.GoodsAdapter
import com.selmeria.fangxiuge.util.FLowLayoutUtil
import com.zhy.view.flowlayout.FlowLayout
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class OrderDetailActivity : BaseActivity() {

    lateinit var tvAddress: TextView
    lateinit var tvPhone: TextView
    private lateinit var tvOrderType: TextView
    private lateinit var tvTitle: TextView
    lateinit var tvUserName: TextView
    lateinit var tvTime: TextView
    lateinit var tvPrice: TextView
    lateinit var tvCommit: TextView

    lateinit var tvOrderPrice: TextView
    lateinit var rvGoods: RecyclerView

    /**
     * Set from the "DATA" extra in initView. getData, doAcceptOrder and the see-detail click all
     * force it non-null with !!, so the activity must be started with an order number, as launch
     * does.
     */
    var orderNo: String? = ""

    /**
     * 1、2 显示装修进度（1 为前往验收），其他值显示签署合同
     */
    var type = 0

    override fun getContentViewId(): Int {
        return R.layout.activity_order_detail
    }

    override fun initData() {

    }

    /**
     * Loading here rather than in initData reloads the order whenever the screen returns to the
     * foreground. getData depends on orderNo and type, which initView sets from the intent.
     */
    override fun onResume() {
        super.onResume()
        getData()
    }

    override fun initView() {
        // A missing extra gives 0, which falls into the else branch below, the contract-signing
        // mode.
        type = intent.getIntExtra("TYPE", 0)
        orderNo = intent.getStringExtra("DATA")

        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }

        tvTitle = findViewById(R.id.tv_title)
        tvUserName = findViewById(R.id.tv_user_name)
        tvAddress = findViewById(R.id.tv_address)
        tvPhone = findViewById(R.id.tv_phone)
        tvTime = findViewById(R.id.tv_time)
        tvPrice = findViewById(R.id.tv_price)
        rvGoods = findViewById(R.id.rv_goods)
        tvCommit = findViewById(R.id.tv_commit)
        tvOrderPrice = findViewById(R.id.tv_order_price)
        tvOrderType = findViewById(R.id.tv_order_type)

        // Shown by default; getData may hide it again or change its text and listener once the
        // status is known.
        tvCommit.visibility = View.VISIBLE

        // Opens the step screen for the same order and finishes this one, so going back does not
        // return here.
        findViewById<View>(R.id.tv_see_detail).setOnClickListener {
            UserDecorateStepActivity.launch(this, orderNo!!)
            finish()
        }

        // Type 1 titles the screen for acceptance and hides the see-detail link, while type 2
        // keeps that link. Both show the plain tvPrice and the progress layout; any other value
        // shows the coloured tvOrderPrice and hides the progress layout.
        when (type) {
            1, 2 -> {
                if (type == 1) {
                    tvTitle.text = "前往验收"
                    findViewById<View>(R.id.tv_see_detail).visibility = View.GONE
                } else {
                    tvTitle.text = "订单详情"
                }
                tvOrderPrice.visibility = View.GONE
                tvPrice.visibility = View.VISIBLE
                findViewById<View>(R.id.layout_schedule).visibility = View.VISIBLE
            }
            else -> {
                tvTitle.text = "订单详情"
                tvOrderPrice.visibility = View.VISIBLE
                tvPrice.visibility = View.GONE
                findViewById<View>(R.id.layout_schedule).visibility = View.GONE
            }
        }
    }

    fun getData() {
        val params: MutableMap<String, Any> = mutableMapOf()
        params["orderNo"] = orderNo!!
        // The user role is sent with the order number.
        params["userType"] = LoginInfoUtil.getUserRole()
        HttpManager.doGet(AppConfig.Api.GET_ORDER_DETAIL, params,
                object : RxCallback(this, false) {
                    override fun onSuccess(result: RxResult) {
                        // userOrderVO is read without a null check, unlike schemeVO, workOrderVO
                        // and contractTemplateVO, which use safe calls.
                        val data = result.getData(UserOrderDetailVO::class.java)

                        tvUserName.text = "${data.userOrderVO.userName},您好"
                        tvAddress.text = data.userOrderVO.address
                        tvPhone.text = data.userOrderVO.phone

                        tvTime.text = "${data.schemeVO?.estimatedCompletionDays}天"
                        // A missing amount becomes 0.0 before MoneyUtils.getMoney formats it. The
                        // same total goes into tvPrice as plain text and into tvOrderPrice as HTML
                        // with a coloured amount, and only one of the two is visible per mode.
                        tvPrice.text = "共计：￥${MoneyUtils.getMoney(data.schemeVO?.orderAmount ?: 0.0)}"

                        tvOrderPrice.text = Html.fromHtml("共计：<font color='#FF7D00'>￥${MoneyUtils.getMoney(data.schemeVO?.orderAmount ?: 0.0)}</font>")

                        // A fresh layout manager and adapter are built on each load, so a reload
                        // on resume replaces the list instead of adding to it.
                        rvGoods.layoutManager = LinearLayoutManager(baseContext, RecyclerView.VERTICAL, false)
                        val adapter = GoodsAdapter()
                        adapter.setNewInstance(data.schemeVO?.goodsList)
                        rvGoods.adapter = adapter

                        // Hidden first on every load because an earlier load may have shown it;
                        // only statuses 6 and 7 make it visible again.
                        findViewById<View>(R.id.layout_accept_photo).visibility = View.GONE
                        if (type == 1 || type == 2) {
                            // Status 5 lights only step one and hides the button. Status 6 or 7
                            // lights both steps, shows the acceptance photos (an empty list if
                            // workOrderVO is null) and offers the accept button. Any other status
                            // lights both steps and hides the button.
                            when (data.userOrderVO.userOrderDetailStatus) {
                                5 -> {
                                    stepOne()
                                    tvCommit.visibility = View.GONE
                                }
                                7, 6 -> {
                                    stepTwo()
                                    findViewById<View>(R.id.layout_accept_photo).visibility = View.VISIBLE
                                    FLowLayoutUtil.renderFileList(activity, findViewById<FlowLayout>(R.id.layout_flow),
                                            data.workOrderVO?.acceptPicList ?: ArrayList())
                                    tvCommit.text = "验收通过"
                                    tvCommit.visibility = View.VISIBLE
                                    // The click only opens a confirmation dialog; doAcceptOrder
                                    // runs only after the positive button is pressed.
                                    tvCommit.setOnClickListener {
                                        NIOSDialog.Builder(this@OrderDetailActivity)
                                                .setTitle("是否确认验收通过？")
                                                .setPositiveButton("确定") { dialog, _ ->
                                                    doAcceptOrder()
                                                    dialog.dismiss()
                                                }.setNegativeButton("取消") { dialog, _ -> dialog.dismiss() }.create().show()
                                    }
                                }
                                else -> {
                                    stepTwo()
                                    tvCommit.visibility = View.GONE
                                }
                            }
                        } else {
                            // In contract mode the button is shown whatever the order status is.
                            tvCommit.text = "签署合同"
                            tvCommit.visibility = View.VISIBLE
                            tvCommit.setOnClickListener {
                                // Repeated taps within ViewUtils.isFastClick's window are ignored,
                                // which avoids firing several verification requests.
                                if (ViewUtils.isFastClick()) {
                                    return@setOnClickListener
                                }
                                // Both template id and url must be non-blank before the request is
                                // made, which is what the later !! on these fields relies on.
                                if (data.contractTemplateVO?.id.isNullOrBlank() || data.contractTemplateVO?.url.isNullOrBlank()) {
                                    showToast("合同数据异常")
                                    return@setOnClickListener
                                }

                                val params = mutableMapOf<String, Any>()
                                // Verification is checked at click time, not during loading, so
                                // the result reflects the user's current state.
                                params["userId"] = LoginInfoUtil.getLoginInfo().userId
                                HttpManager.doGet(AppConfig.Api.GET_APPROVE_REAL_NAME_VERIFY, params,
                                        object : RxCallback(this@OrderDetailActivity, false) {
                                            override fun onSuccess(result: RxResult) {
                                                val vertifyUser = result.getData(VertifyUser::class.java)
                                                // Status 2 opens the contract screen with the
                                                // template url, template id and order number. Status
                                                // 1 shows a dialog saying review is pending. Status
                                                // 0 offers to open IdentityCertificateActivity with
                                                // 0. Any other value does nothing.
                                                when (vertifyUser.verificationStatus) {
                                                    2 -> {
                                                        ContractActivity.launchContract(this@OrderDetailActivity,
                                                                data.contractTemplateVO!!.url!!, data.contractTemplateVO!!.id!!,
                                                                orderNo!!)
                                                    }
                                                    1 -> {
                                                        NIOSDialog.Builder(activity)
                                                                .setMessage("实名认证中，请等待审核通过后签署合同")
                                                                .setPositiveButton("确定") { dialog, _ ->
                                                                    dialog.dismiss()
                                                                }.create().show()
                                                    }
                                                    0 -> {
                                                        NIOSDialog.Builder(activity)
                                                                .setMessage("请先实名认证，再签署合同")
                                                                .setPositiveButton("去认证") { dialog, _ ->
                                                                    IdentityCertificateActivity.launch(activity, 0)
                                                                    dialog.dismiss()
                                                                }.setNegativeButton("取消") { dialog, _ -> dialog.dismiss() }.create().show()
                                                    }
                                                }

                                            }

                                            // A failed verification request only shows its
                                            // message; the screen stays as it is.
                                            override fun onError(errorCode: Int, errorMsg: String?) {
                                                showToast(errorMsg)
                                            }

                                        })
                            }
                        }
                    }

                    override fun onError(errorCode: Int, errorMsg: String?) {
                        showToast(errorMsg)
                    }
                })
    }

    /**
     * Delivered on the main thread; any posted EventClose finishes this screen, whatever order it
     * shows.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onClose(event: EventClose) {
        finish()
    }

    /**
     * Sends the order number as a JSON body. On success it shows a toast, opens OrderPayActivity
     * for the same order and finishes, so back does not return here. On failure only the error
     * message is shown.
     */
    fun doAcceptOrder() {
        val params: MutableMap<String, Any> = mutableMapOf()
        params["orderNo"] = orderNo!!
        HttpManager.doPostJson(AppConfig.Api.POST_ACCEPT_ORDER, params,
                object : RxCallback(this, false) {
                    override fun onSuccess(result: RxResult?) {
                        showToast("验收成功")
                        OrderPayActivity.launch(activity, orderNo!!)
                        finish()
                    }

                    override fun onError(errorCode: Int, errorMsg: String?) {
                        showToast(errorMsg)
                    }
                })
    }

    /**
     * Highlights step one in blue and sets step two's dot and label to grey, with a status text
     * saying decoration is in progress.
     */
    fun stepOne() {
        findViewById<TextView>(R.id.tv_status1).setBackgroundResource(R.drawable.back_circle_4d7bf6)
        findViewById<TextView>(R.id.tv_status2).setBackgroundResource(R.drawable.back_circle_c9cdd4)
        findViewById<TextView>(R.id.tv_status1_desc).setTextColor(getColor(com.selmeria.base.R.color.color_4d7bf6))
        findViewById<TextView>(R.id.tv_status2_desc).setTextColor(getColor(com.selmeria.base.R.color.color_999999))
        findViewById<TextView>(R.id.tv_status).text = "飞速装修中..."
    }

    /**
     * Marks both steps, their labels and the divider between them in blue, with a status text
     * saying decoration is finished.
     */
    fun stepTwo() {
        findViewById<TextView>(R.id.tv_status2).setBackgroundResource(R.drawable.back_circle_4d7bf6)
        findViewById<TextView>(R.id.tv_status1).setBackgroundResource(R.drawable.back_circle_4d7bf6)
        findViewById<TextView>(R.id.tv_status2_desc).setTextColor(getColor(com.selmeria.base.R.color.color_4d7bf6))
        findViewById<TextView>(R.id.tv_status).text = "装修已完成..."
        findViewById<View>(R.id.view_divide).setBackgroundResource(com.selmeria.base.R.color.color_4d7bf6)
        findViewById<TextView>(R.id.tv_status1_desc).setTextColor(getColor(com.selmeria.base.R.color.color_4d7bf6))
    }

    companion object {

        @JvmStatic
        fun launch(context: Context, type: Int, orderNo: String) {
            val intent = Intent(context, OrderDetailActivity::class.java)
            intent.putExtra("TYPE", type)
            intent.putExtra("DATA", orderNo)
            context.startActivity(intent)
        }
    }

    /**
     * Returning true asks BaseActivity to register this activity with EventBus; onClose only
     * receives events through that registration.
     */
    override fun isRegisterEventBus(): Boolean {
        return true
    }
}
