/*
 * Shows one order across three tabs for its scheme, order information and decoration progress,
 * each a fragment built from the same order number. initView reads that number from the intent and
 * builds the fragments. It also ties the segment tabs to a ViewPager2 that cannot be swiped.
 * initData fetches the order detail using the number and the logged-in user's role. From the reply
 * it sets the title from a status code and decides whom the call icon dials: the project manager
 * for role 1, or the customer for role 2.
 */
package com.selmeria.fangxiuge.detail

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.flyco.tablayout.SegmentTabLayout
import com.flyco.tablayout.listener.OnTabSelectListener
import com.selmeria.base.AppConfig
import com.selmeria.base.BaseActivity
import com.selmeria.base.entity.LoginInfoUtil
import com.selmeria.base.http.HttpManager
import com.selmeria.base.http.RxResult
import com.selmeria.base.http.callback.RxCallback
import com.selmeria.base.widget.NIOSDialog
import com.selmeria.fangxiuge.R
import com.selmeria.fangxiuge.detail.fragment.DecorateStepFragment
import com.selmeria.fangxiuge.detail.fragment.OrderDetailFragment
import com.selmeria.fangxiuge.detail.fragment.SchemeDetailFragment
import com.selmeria.fangxiuge.entity.UserOrderDetailVO
import com.selmeria.fangxiuge.util.CustomerService
import com.selmeria.fangxiuge.widget.MyFragmentPagerAdapter

class OrderStepDetailActivity : BaseActivity() {

    internal lateinit var tvTitle: TextView
    internal lateinit var ivCall: ImageView
    private lateinit var vp: ViewPager2
    private lateinit var tabLayout: SegmentTabLayout

    /**
     * Set once in initView from the "ORDER_NO" extra, then handed to all three fragments and to
     * the detail request.
     */
    private var orderNo: String? = null

    override fun getContentViewId(): Int {
        return R.layout.activity_order_step_detail
    }

    override fun initView() {
        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }
        tvTitle = findViewById(R.id.tv_title)
        ivCall = findViewById(R.id.iv_call)
        vp = findViewById(R.id.view_pager)
        tabLayout = findViewById(R.id.tab_layout)
        // This title order matches the fragments list below, and tab position i selects page i, so
        // both lists must change together.
        tabLayout.setTabData(arrayOf("方案信息", "订单信息", "装修进度"))

        orderNo = intent.getStringExtra("ORDER_NO")
        if (orderNo.isNullOrBlank()) {
            showToast("数据异常")
            finish()
        }

        val fragments: MutableList<Fragment> = ArrayList()
        fragments.add(SchemeDetailFragment.newInstance(orderNo!!))
        fragments.add(OrderDetailFragment.newInstance(orderNo!!))
        fragments.add(DecorateStepFragment.newInstance(orderNo!!))
        // With swiping off, the page only changes through the tab listener, which keeps the
        // selected tab and the visible page in step.
        vp.isUserInputEnabled = false
        vp.adapter = MyFragmentPagerAdapter(this, fragments)
        tabLayout.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                vp.currentItem = position
            }

            // Reselecting sets the same position again, so the pager stays on the current page.
            override fun onTabReselect(position: Int) {
                vp.currentItem = position
            }
        })
    }

    override fun initData() {
        // These two entries, orderNo and userType, are the only values sent with the detail
        // request.
        val params: MutableMap<String?, Any?> = LinkedHashMap()
        params["orderNo"] = orderNo!!
        // The role is read again inside onSuccess instead of reusing this value, so the branch
        // follows the role at reply time.
        val userRole = LoginInfoUtil.getUserRole()
        params["userType"] = userRole
        HttpManager.doGet(AppConfig.Api.GET_ORDER_DETAIL, params, object : RxCallback(
            this@OrderStepDetailActivity, true
        ) {
            override fun onSuccess(result: RxResult) {
                val userOrderDetailVO = result.getData(UserOrderDetailVO::class.java)
                // Any role other than 1 or 2 matches no branch, so the title and call icon keep
                // their initial state.
                when (LoginInfoUtil.getUserRole()) {
                    1 -> {
                        // 	订单状态（1-已预约 2-进行中 3-已完成 4-已终止）
                        when (userOrderDetailVO.userOrderVO.userOrderStatus) {
                            1 -> tvTitle.text = "已预约"
                            2 -> tvTitle.text = "进行中"
                            3 -> tvTitle.text = "已完成"
                            4 -> tvTitle.text = "已终止"
                            else -> tvTitle.text = ""
                        }
                        // 详情状态不低于2时可联系项目经理
                        if (userOrderDetailVO.userOrderVO.userOrderDetailStatus >= 2) {
                            ivCall.visibility = View.VISIBLE
                            ivCall.setOnClickListener {
                                // The message is built on each tap from the detail captured when
                                // the reply arrived, so repeated taps show the same manager and
                                // number.
                                NIOSDialog.Builder(this@OrderStepDetailActivity)
                                    .setMessage(
                                        "当前项目经理：" + userOrderDetailVO.workOrderVO?.pmUserName +
                                                " \n联系电话：" + (userOrderDetailVO.workOrderVO?.pmPhone ?: "")
                                    )
                                    .setContentGravity(Gravity.CENTER)
                                    .setPositiveButton("立即拨打") { dialog: DialogInterface, _: Int ->
                                        dialog.dismiss()
                                        CustomerService.dealIntentCall(
                                            this@OrderStepDetailActivity,
                                            userOrderDetailVO.workOrderVO!!.pmPhone
                                        )
                                    }
                                    .setNegativeButton("取消") { dialog: DialogInterface, _: Int -> dialog.dismiss() }
                                    .create().show()
                            }
                        } else {
                            // If no manager is assigned, the icon is hidden. Its listener would
                            // only toast that no project manager is assigned yet.
                            ivCall.visibility = View.GONE
                            ivCall.setOnClickListener {
                                showToast("暂未分配项目经理")
                            }
                        }
                    }
                    2 -> {
                        // 工单状态
                        when (userOrderDetailVO.workOrderVO!!.workOrderStatus) {
                            1 -> tvTitle.text = "待跟进"
                            2 -> tvTitle.text = "已跟进"
                            3, 4 -> tvTitle.text = "已成交"
                            5 -> tvTitle.text = "已完成"
                            6 -> tvTitle.text = "已终止"
                            else -> tvTitle.text = ""
                        }
                        // For role 2, the icon dials the customer's phone from userOrderVO, with
                        // no status check beforehand.
                        ivCall.setOnClickListener {
                            NIOSDialog.Builder(this@OrderStepDetailActivity)
                                .setMessage(
                                    "当前用户：" + (userOrderDetailVO.userOrderVO.userName) +
                                            " \n联系电话：" + (userOrderDetailVO.userOrderVO.phone)
                                )
                                .setContentGravity(Gravity.CENTER)
                                .setPositiveButton("立即拨打") { dialog: DialogInterface, _: Int ->
                                    dialog.dismiss()
                                    CustomerService.dealIntentCall(
                                        this@OrderStepDetailActivity, userOrderDetailVO.userOrderVO
                                            .phone
                                    )
                                }
                                .setNegativeButton("取消") { dialog: DialogInterface, _: Int -> dialog.dismiss() }
                                .create().show()
                        }
                    }
                }
            }

            // On failure only the server's message is toasted, and the title and call icon keep
            // their initial state.
            override fun onError(errorCode: Int, errorMsg: String?) {
                showToast(errorMsg)
            }
        })
    }

    companion object {
        /**
         * The only entry point shown, which puts the number under "ORDER_NO". initView reads that
         * key and checks it for blank again.
         */
        fun launch(context: Context, orderNo: String) {
            val intent = Intent(context, OrderStepDetailActivity::class.java)
            intent.putExtra("ORDER_NO", orderNo)
            context.startActivity(intent)
        }
    }

}
