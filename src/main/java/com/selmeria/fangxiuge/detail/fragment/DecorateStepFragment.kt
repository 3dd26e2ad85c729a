/*
 * Shows the construction-progress screen for one order, identified by the order number stored in
 * the fragment arguments. initView binds the views and calls getData, which fetches the order
 * detail. Depending on the order status, getData either shows an empty layout or shows the
 * decorate layout: it sets a two-step progress indicator, fills the list with a start-date header
 * and groups of steps, and shows a button that depends on the user role. For role 2 that button
 * opens a dialog whose confirmed data is posted, and a successful save calls getData again to
 * redraw the screen.
 */
package com.selmeria.fangxiuge.detail.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selmeria.base.AppConfig
import com.selmeria.base.BaseFragment
import com.selmeria.base.entity.LoginInfoUtil
import com.selmeria.base.http.HttpManager
import com.selmeria.base.http.RxResult
import com.selmeria.base.http.callback.RxCallback
import com.selmeria.base.util.DateHelper
import com.selmeria.base.util.ViewUtils
import com.selmeria.fangxiuge.R
import com.selmeria.fangxiuge.entity.DecorateItem
import com.selmeria.fangxiuge.entity.DecorateStepVO
import com.selmeria.fangxiuge.entity.UserOrderDetailVO
import com.selmeria.fangxiuge.manager.adapter.DecorateStepAdapter
import com.selmeria.fangxiuge.user.OrderDetailActivity
import com.selmeria.fangxiuge.widget.DecorateDialog

/**
 * @description: 施工阶段
 **/
class DecorateStepFragment : BaseFragment() {
    /**
     * Read from the arguments on every access, so the fragment must be created through
     * newInstance; requireArguments throws if there are no arguments, and the !! fails if the key
     * is missing.
     */
    val orderNo: String get() = requireArguments().getString(ORDER_NO)!!

    companion object {
        private const val ORDER_NO = "ORDER_NO"

        @JvmStatic
        fun newInstance(orderNo: String): Fragment {
            val fragment = DecorateStepFragment()
            val bundle = Bundle()
            bundle.putString(ORDER_NO, orderNo)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * These four views are bound in initView; getData's callbacks write to them, so they must be
     * bound before any request is sent.
     */
    private lateinit var tvUserName: TextView
    private lateinit var rvDecorate: RecyclerView
    private lateinit var tvCommitStatus: TextView
    private lateinit var tvCommit: TextView
    override fun getLayoutId(): Int = R.layout.fragment_decorate_step

    override fun initView(view: View) {
        tvUserName = view.findViewById(R.id.tv_user_name)
        rvDecorate = view.findViewById(R.id.rv_docorate)
        tvCommitStatus = view.findViewById(R.id.tv_add_status)
        tvCommit = view.findViewById(R.id.tv_commit)

        // Called only after all lateinit views are assigned, because onSuccess reads tvUserName,
        // rvDecorate, tvCommit and tvCommitStatus.
        getData()
    }

    /**
     * 获取订单详情
     */
    fun getData() {
        // Query parameters are the order number and the logged-in user's role, sent as userType.
        val map = mutableMapOf<String, Any>()
        //orderNo
        map["orderNo"] = orderNo
        map["userType"] = LoginInfoUtil.getUserRole()
        HttpManager.doGet(
            AppConfig.Api.GET_ORDER_DETAIL,
            map,
            object : RxCallback(context, false) {
                // The response is parsed as UserOrderDetailVO, and the screen is rebuilt from it
                // on each load, including reloads after a saved step.
                override fun onSuccess(result: RxResult) {
                    val resultData = result.getData(
                        UserOrderDetailVO::class.java
                    )
                    // Only statuses 5 to 8 and 10 show the progress layout; any other status, for
                    // example 4 or 9, falls to the else branch and shows the empty layout.
                    if (resultData.userOrderVO.userOrderDetailStatus in 5..8 ||
                        resultData.userOrderVO.userOrderDetailStatus == 10
                    ) {
                        view?.findViewById<View>(R.id.layout_empty)?.visibility = View.GONE
                        view?.findViewById<View>(R.id.layout_decorate)?.visibility =
                            View.VISIBLE

                        tvUserName.text = resultData.userOrderVO.userName + ",您好"
                        // Status 5 highlights only the first step; 6, 7, 8 and 10 all highlight
                        // both steps, because the else branch calls stepTwo as well.
                        when (resultData.userOrderVO.userOrderDetailStatus) {
                            5 -> {
                                stepOne()
                            }

                            6,
                            7 -> {
                                stepTwo()
                            }

                            else -> {
                                stepTwo()
                            }
                        }

                        // The layout manager and adapter are set again on every load, so a reload
                        // replaces the whole list.
                        rvDecorate.layoutManager =
                            LinearLayoutManager(
                                context,
                                LinearLayoutManager.VERTICAL,
                                false
                            )
                        // The list order is fixed: the date header first, then the ongoing group,
                        // then the finished group; if decorateVO is null the list stays empty.
                        val list = mutableListOf<DecorateItem>()
                        //开展中的
                        val ongoingSteps = mutableListOf<DecorateStepVO>()
                        //项目经理已验收的
                        val finishList = mutableListOf<DecorateStepVO>()
                        if (resultData.decorateVO != null) {
                            // Header item of type 1 with no data; the start time is reformatted
                            // from date-and-time to date only, dropping the hours, minutes and
                            // seconds.
                            list.add(
                                DecorateItem(
                                    data = null,
                                    title = DateHelper.formatDate(
                                        resultData.decorateVO.decorateStartTime,
                                        "yyyy-MM-dd HH:mm:ss",
                                        "yyyy-MM-dd"
                                    ), itemType = 1
                                )
                            )
                            if (resultData.decorateVO.decorateSteps != null &&
                                resultData.decorateVO.decorateSteps.isNotEmpty()
                            ) {
                                //按步骤分为开展中的和已验收的
                                for (data in resultData.decorateVO.decorateSteps) {
                                    // Only step values 0 and 1 are kept; for example steps [0, 1,
                                    // 0, 2] give two ongoing entries and one finished entry, and
                                    // the 2 is dropped.
                                    if (data.step == 0) {
                                        ongoingSteps.add(data)
                                    }
                                    if (data.step == 1) {
                                        finishList.add(data)
                                    }
                                }
                            }
                            // Empty groups get no item, so with no steps only the date header is
                            // shown.
                            if (ongoingSteps.isNotEmpty()) {
                                list.add(DecorateItem(ongoingSteps, itemType = 2, title = "开展中"))
                            }
                            if (finishList.isNotEmpty()) {
                                list.add(DecorateItem(finishList, itemType = 2, title = "项目经理已验收"))
                            }
                        }
                        // The adapter's second argument is true only when the role is 1.
                        val adapter = DecorateStepAdapter(mActivity!!, LoginInfoUtil.getUserRole() == 1)
                        adapter.setNewInstance(list)
                        rvDecorate.adapter = adapter

                        val userRole = LoginInfoUtil.getUserRole()
                        // Role 1 gets the commit button only when the order detail status is 6;
                        // every other status hides it, so a reload after a change of status also
                        // clears it.
                        if (userRole == 1) {
                            if (resultData.userOrderVO != null && resultData.userOrderVO.userOrderDetailStatus == 6) {
                                tvCommit.visibility = View.VISIBLE
                                tvCommit.setOnClickListener {
                                    //跳转到订单详情
                                    OrderDetailActivity.launch(
                                        requireContext(), 1, orderNo
                                    )
                                }
                            } else {
                                tvCommit.visibility = View.GONE
                            }
                        } else if (userRole == 2) {
                            // If workOrderVO is null, the nullable value is not in 3..4, so the
                            // add-progress button is hidden.
                            if (resultData.workOrderVO?.workOrderStatus in 3..4) {
                                tvCommitStatus.visibility = View.VISIBLE
                                // The listener is set again on each load; each call replaces the
                                // previous one, so there is only ever one listener.
                                tvCommitStatus.setOnClickListener {
                                    addDecorateStepDialog()
                                }
                            } else {
                                tvCommitStatus.visibility = View.GONE
                            }
                        }
                    } else {
                        // Any status outside the accepted set hides the progress layout, even if
                        // it was shown by an earlier load.
                        view?.findViewById<View>(R.id.layout_empty)?.visibility = View.VISIBLE
                        view?.findViewById<View>(R.id.layout_decorate)?.visibility = View.GONE
                    }
                }

                // Network or server errors only show a toast; the views keep whatever the previous
                // load set.
                override fun onError(errorCode: Int, errorMsg: String) {
                    showToast(errorMsg)
                }
            })
    }

    //第一步
    private fun stepOne() {
        // First step circle and its text are highlighted, while the second circle and its text are
        // greyed out, and the status line shows the in-progress text.
        view?.findViewById<TextView>(R.id.tv_status1)
            ?.setBackgroundResource(R.drawable.back_circle_4d7bf6)
        view?.findViewById<TextView>(R.id.tv_status2)
            ?.setBackgroundResource(R.drawable.back_circle_c9cdd4)

        view?.findViewById<TextView>(R.id.tv_status1_desc)
            ?.setTextColor(requireContext().getColor(com.selmeria.base.R.color.color_4d7bf6))
        view?.findViewById<TextView>(R.id.tv_status2_desc)
            ?.setTextColor(requireContext().getColor(com.selmeria.base.R.color.color_999999))
        view?.findViewById<TextView>(R.id.tv_status)?.text = "飞速装修中..."
    }

    //第二步
    private fun stepTwo() {
        // Both circles, both texts and the divider between them are highlighted, and the status
        // line shows the finished text.
        view?.findViewById<TextView>(R.id.tv_status2)
            ?.setBackgroundResource(R.drawable.back_circle_4d7bf6)
        view?.findViewById<TextView>(R.id.tv_status1)
            ?.setBackgroundResource(R.drawable.back_circle_4d7bf6)

        view?.findViewById<TextView>(R.id.tv_status2_desc)
            ?.setTextColor(requireContext().getColor(com.selmeria.base.R.color.color_4d7bf6))
        view?.findViewById<TextView>(R.id.tv_status)?.text = "装修已完成..."
        view?.findViewById<View>(R.id.view_divide)
            ?.setBackgroundResource(com.selmeria.base.R.color.color_4d7bf6)
        view?.findViewById<TextView>(R.id.tv_status1_desc)
            ?.setTextColor(requireContext().getColor(com.selmeria.base.R.color.color_4d7bf6))
    }

    /**
     * 新增装修进度
     */
    private fun addDecorateStepDialog() {
        // Rapid repeated taps are ignored, so a double tap opens only one dialog.
        if (ViewUtils.isFastClick()) {
            return
        }
        DecorateDialog.createDecorateDialog(
            mActivity!!,
            object : DecorateDialog.OnConfirmListener {
                // The dialog supplies the form fields; the order number, the logged-in user's id
                // as pmUserId and the current time, formatted with seconds, are added before
                // posting.
                override fun confirmData(params: MutableMap<String, Any>) {
                    params["orderNo"] = orderNo
                    params["pmUserId"] = LoginInfoUtil.getLoginInfo().userId
                    val formatDate = DateHelper.formatDate(
                        "yyyy-MM-dd HH:mm:ss", System.currentTimeMillis()
                    )

                    params["decorateTime"] = formatDate

                    // Sent as a JSON body, not a query string like the load request.
                    HttpManager.doPostJson(
                        AppConfig.Api.POST_DECORATE_STEP,
                        params,
                        object : RxCallback(context, false) {
                            override fun onSuccess(result: RxResult) {
                                showToast("保存成功")
                                // A successful save reloads the order detail, so the new step
                                // appears in its group without updating the list by hand.
                                getData()
                            }

                            // If the save fails, only a toast is shown; the screen is not
                            // reloaded.
                            override fun onError(errorCode: Int, errorMsg: String) {
                                showToast(errorMsg)
                            }
                        })
                }
            })

    }

}
