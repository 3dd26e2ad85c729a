/*
 * Fetches one order's detail from the server each time the fragment resumes, then rebuilds a
 * vertical list of label/value rows from the response, plus an optional contract row, a site-media
 * grid and one action button. The order number travels in the fragment arguments: newInstance
 * stores it and orderNo reads it back. initView must run before getData, because the success
 * callback writes into the three lateinit views that initView binds. Which rows appear and how the
 * button looks depend on the order's detail status, the work order status and the role from
 * LoginInfoUtil.getUserRole().
 */
package com.selmeria.fangxiuge.detail.fragment

import android.content.Context
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.selmeria.base.AppConfig
import com.selmeria.base.BaseFragment
import com.selmeria.base.entity.LoginInfoUtil
import com.selmeria.base.http.HttpManager
import com.selmeria.base.http.RxResult
import com.selmeria.base.http.callback.RxCallback
import com.selmeria.base.util.MoneyUtils
import com.selmeria.fangxiuge.ContractActivity
import com.selmeria.fangxiuge.R
import com.selmeria.fangxiuge.entity.UserOrderDetailVO
import com.selmeria.fangxiuge.manager.FollowUpOrderActivity
import com.selmeria.fangxiuge.user.OrderDetailActivity
import com.selmeria.fangxiuge.util.FLowLayoutUtil

class OrderDetailFragment : BaseFragment() {
    /**
     * Read from the arguments on every access and never cached. requireArguments throws if the
     * fragment has no arguments, and the non-null assertion expects the key that newInstance
     * stores.
     */
    val orderNo: String get() = requireArguments().getString(ORDER_NO)!!

    companion object {
        private const val ORDER_NO = "ORDER_NO"

        @JvmStatic
        fun newInstance(orderNo: String): Fragment {
            val fragment = OrderDetailFragment()
            val bundle = Bundle()
            bundle.putString(ORDER_NO, orderNo)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Container that each successful load empties and then refills with one inflated row per shown
     * field, in the order the rows are added.
     */
    private lateinit var layoutTopContent: LinearLayout
    /**
     * Grid for the order's site media, bound from the layout_flow id and filled by
     * FLowLayoutUtil.renderFileGridList.
     */
    private lateinit var rvSiteMedia: RecyclerView
    /**
     * The single action button. Each response resets its text, colours, click target and
     * visibility for roles 1 and 2.
     */
    private lateinit var tvCommit: TextView
    override fun getLayoutId(): Int {
        return R.layout.fragment_order_detail
    }

    override fun initView(view: View) {
        layoutTopContent = view.findViewById(R.id.layout_top_content)
        rvSiteMedia = view.findViewById(R.id.layout_flow)
        tvCommit = view.findViewById(R.id.tv_commit)
    }

    /**
     * Loading in onResume rather than once in initView means that returning from the screens this
     * button launches fetches the order again and redraws its current status.
     */
    override fun onResume() {
        super.onResume()
        getData()
    }

    private fun getData() {
        // The current role goes along as userType next to the order number.
        val reqMap = mutableMapOf<String, Any>().apply {
            put("orderNo", orderNo)
            put("userType", LoginInfoUtil.getUserRole())
        }
        HttpManager.doGet(
            AppConfig.Api.GET_ORDER_DETAIL, reqMap, object : RxCallback(context, false) {
                override fun onSuccess(result: RxResult) {
                    val data = result.getData(UserOrderDetailVO::class.java)
                    // Clearing first keeps repeated onResume loads from stacking duplicate rows.
                    layoutTopContent.removeAllViews()
                    val cancelReason = data.userOrderVO.userOrderExtra?.cancelReason
                    if (!cancelReason.isNullOrBlank()) {
                        layoutTopContent.addView(
                            getViewInflate(
                                requireContext(),
                                "取消原因：",
                                cancelReason
                            )
                        )
                    }
                    // Payment rows appear only for detail status 5, 6, 7, 8 or 10. For example,
                    // status 6 adds the order-time row and five amount rows, while status 3 or 9
                    // skips all of them.
                    if (data.userOrderVO.userOrderDetailStatus in listOf(5, 6, 7, 8) || data.userOrderVO.userOrderDetailStatus == 10) {
                        var time = data.userOrderVO.userOrderExtra?.placeOrderTime
                        // A missing placeOrderTime still produces its row with an empty value, so
                        // the row order stays the same.
                        if (time == null) {
                            time = ""
                        }
                        layoutTopContent.addView(
                            getViewInflate(
                                requireContext(),
                                "下单时间：",
                                time
                            )
                        )
                        // Each amount passes through MoneyUtils.getMoney, is turned into text and
                        // gets the 元 suffix appended.
                        layoutTopContent.addView(
                            getViewInflate(
                                requireContext(),
                                "订单金额：",
                                MoneyUtils.getMoney(data.payDetailVO.orderAmount).toString() + "元"
                            )
                        )
                        layoutTopContent.addView(
                            getViewInflate(
                                requireContext(),
                                "已支付：",
                                MoneyUtils.getMoney(data.payDetailVO.paidAmount).toString() + "元"
                            )
                        )
                        layoutTopContent.addView(
                            getViewInflate(
                                requireContext(),
                                "待支付：",
                                MoneyUtils.getMoney(data.payDetailVO.unPaidAmount).toString() + "元"
                            )
                        )
                        layoutTopContent.addView(
                            getViewInflate(
                                requireContext(),
                                "定金：",
                                MoneyUtils.getMoney(data.payDetailVO.depositAmount).toString() + "元"
                            )
                        )
                        layoutTopContent.addView(
                            getViewInflate(
                                requireContext(),
                                "尾款：",
                                MoneyUtils.getMoney(data.payDetailVO.balanceAmount).toString() + "元"
                            )
                        )
                        // The contract row is added only for a non-blank signedUrl; the non-null
                        // assertion below depends on this check.
                        if (!data.contractTemplateVO?.signedUrl.isNullOrBlank()) {
                            layoutTopContent.addView(
                                getContractViewInflate(
                                    requireContext(),
                                    data.contractTemplateVO?.signedUrl!!
                                )
                            )
                        }
                    }
                    // Name and phone rows are added for every role except 1.
                    if (LoginInfoUtil.getUserRole() != 1) {
                        layoutTopContent.addView(
                            getViewInflate(
                                requireContext(),
                                "姓名：",
                                data.userOrderVO.userName
                            )
                        )
                        layoutTopContent.addView(
                            getViewInflate(
                                requireContext(),
                                "联系电话：",
                                data.userOrderVO.phone
                            )
                        )
                    }
                    layoutTopContent.addView(
                        getViewInflate(
                            requireContext(),
                            "修缮区域：",
                            data.userOrderVO.repairString
                        )
                    )
                    layoutTopContent.addView(
                        getViewInflate(
                            requireContext(),
                            "联系地址：",
                            data.userOrderVO.address
                        )
                    )
                    layoutTopContent.addView(
                        getViewInflate(
                            requireContext(),
                            "预约时间：",
                            data.userOrderVO.reservedTime
                        )
                    )
                    // The repair-content row appears only when repairProblem has non-blank text.
                    if (!data.userOrderVO.repairProblem.isNullOrBlank()) {
                        this@OrderDetailFragment.view?.findViewById<View>(R.id.layout_photo)?.isVisible = true
                        layoutTopContent.addView(
                            getViewInflate(
                                requireContext(),
                                "修缮内容：",
                                data.userOrderVO.repairProblem ?: ""
                            )
                        )
                    } else {
                        this@OrderDetailFragment.view?.findViewById<View>(R.id.layout_photo)?.isVisible = false
                    }

                    // The remark row is added only when workOrderVO exists and its remark is
                    // non-blank; a null workOrderVO makes the check true for blank, so the row is
                    // skipped.
                    if (!data.workOrderVO?.remark.isNullOrBlank()) {
                        layoutTopContent.addView(
                            getViewInflate(
                                requireContext(),
                                "备注信息：",
                                data.workOrderVO?.remark!!
                            )
                        )
                    }
                    // This block runs after the repairProblem block, so the layout_photo
                    // visibility it sets is the one that stays. The URL list is handed over as a
                    // new mutable list made by toMutableList.
                    if (data.userOrderVO.siteMediaUrls.isNullOrEmpty().not()) {
                        FLowLayoutUtil.renderFileGridList(
                            mActivity!!,
                            rvSiteMedia,
                            false,
                            1,
                            data.userOrderVO.siteMediaUrls.toMutableList()
                        )
                        this@OrderDetailFragment.view?.findViewById<View>(R.id.layout_photo)?.isVisible = true
                    } else {
                        this@OrderDetailFragment.view?.findViewById<View>(R.id.layout_photo)?.isVisible = false
                    }
                    // Role 1 may place the order, role 2 may follow it up
                    when (LoginInfoUtil.getUserRole()) {
                        // Any role other than 1 or 2 falls into the empty else branch and leaves
                        // the button as the layout or an earlier load left it.
                        1 -> {
                            // Only detail status 3 shows the white-text order button; every other
                            // status hides it.
                            if (data.userOrderVO.userOrderDetailStatus == 3) {
                                tvCommit.text = "立即下单"
                                tvCommit.setTextColor(requireContext().getColor(com.selmeria.base.R.color.white))
                                tvCommit.setBackgroundResource(R.drawable.back_round_4d7bf6)
                                tvCommit.setOnClickListener {
                                    OrderDetailActivity.launch(activity, 0, orderNo)
                                }
                                tvCommit.isVisible = true
                            } else {
                                tvCommit.isVisible = false
                            }
                        }

                        2 -> {
                            // A null workOrderVO gives null, which is not in the list, so the
                            // button is hidden; only work order status 1 or 2 shows the follow-up
                            // button.
                            if (data.workOrderVO?.workOrderStatus in listOf(1,2)) {
                                tvCommit.text = "去跟进"
                                tvCommit.setTextColor(requireContext().getColor(com.selmeria.base.R.color.color_4d7bf6))
                                tvCommit.setBackgroundResource(R.drawable.back_round_4d7bf6_e8f3ff_corner_4)
                                tvCommit.setOnClickListener {
                                    FollowUpOrderActivity.launch(
                                        requireContext(),
                                        orderNo
                                    )
                                }
                                tvCommit.isVisible = true
                            } else {
                                tvCommit.isVisible = false
                            }
                        }

                        else -> {}
                    }

                }

                // Only the server message is shown and logged. The rows from the last successful
                // load stay, because removeAllViews runs only in onSuccess.
                override fun onError(errorCode: Int, errorMsg: String?) {
                    showToast(errorMsg)
                    Log.d("TAG", "onError: $errorMsg")
                }
            }
        )
    }

    /**
     * Builds one label/value row by inflating item_text_detail without a parent. Both title and
     * value go through Html.fromHtml, so markup and entities in server text are rendered; for
     * example a value of a&lt;b displays as a<b.
     */
    private fun getViewInflate(context: Context, title: String, text: String): View {
        val view = LayoutInflater.from(context).inflate(R.layout.item_text_detail, null)
        view.findViewById<TextView>(R.id.tv_text).text = Html.fromHtml(title)
        view.findViewById<TextView>(R.id.tv_text_desc).text = Html.fromHtml(text)
        return view
    }

    /**
     * Inflates the contract row and attaches the click listener only to its tv_text view, which
     * opens ContractActivity's preview for the signed URL. The row's text comes from the layout
     * itself, because nothing here sets it.
     */
    private fun getContractViewInflate(context: Context, url: String): View {
        val view = LayoutInflater.from(context).inflate(R.layout.item_text_detail_contract, null)
        view.findViewById<TextView>(R.id.tv_text).setOnClickListener {
            ContractActivity.launchPreview(context, url)
        }
        return view
    }
}
