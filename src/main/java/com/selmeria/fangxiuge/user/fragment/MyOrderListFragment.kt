/*
 * Shows one status-filtered list of the user's orders in a pull-to-refresh RecyclerView, and lets
 * the user cancel an order after giving a reason. newInstance stores the status code in the
 * arguments, initView reads it, and getData sends it to the order-list endpoint. getData fills the
 * shared userOrderList in place, so the adapter, which holds that same list, only needs
 * notifyDataSetChanged. getData runs on every onResume, on pull-to-refresh and after a successful
 * cancel. It relies on initView having set refreshLayout and adapter first.
 */
package com.selmeria.fangxiuge.user.fragment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selmeria.base.AppConfig
import com.selmeria.base.BaseFragment
import com.selmeria.base.http.HttpManager
import com.selmeria.base.http.RxResult
import com.selmeria.base.http.callback.RxCallback
import com.selmeria.base.util.EmptyUtil
import com.selmeria.fangxiuge.R
import com.selmeria.fangxiuge.entity.UserOrderAggregationVO
import com.selmeria.fangxiuge.user.adapter.MyOrderAdapter
import com.selmeria.fangxiuge.widget.CancelAppointmentDialog
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class MyOrderListFragment : BaseFragment() {

    /** 订单类型 0：全部；1：已预约；2：进行中；3：已完成；4、已取消*/
    private var type: Int? = null

    lateinit var refreshLayout: SmartRefreshLayout
    private lateinit var rvList: RecyclerView
    /**
     * setNewInstance hands the adapter this exact list instance, so it must be changed in place
     * and never reassigned.
     */
    val userOrderList = mutableListOf<UserOrderAggregationVO>()
    lateinit var adapter: MyOrderAdapter

    companion object {
        private const val EXTRA_DETAIL_TYPE = "EXTRA_TRIVIA_DETAIL_TYPE"

        @JvmStatic
        fun newInstance(type: Int): Fragment {
            val fragment = MyOrderListFragment()
            val bundle = Bundle()
            bundle.putInt(EXTRA_DETAIL_TYPE, type)
            fragment.arguments = bundle
            return fragment
        }

    }

    override fun getLayoutId(): Int {
        return R.layout.item_my_order_list
    }

    override fun initView(view: View) {
        arguments?.let {
            // If the key is missing, the default 0 applies, which getData treats as no status
            // filter.
            type = it.getInt(EXTRA_DETAIL_TYPE, 0)
        }
        refreshLayout = view.findViewById(R.id.refresh_layout)
        rvList = view.findViewById(R.id.rv_list)
        rvList.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        // Cancel flow: the dialog collects a reason, then orderNo and cancelReason are posted, and
        // on success the list is reloaded.
        adapter = MyOrderAdapter(object :
            MyOrderAdapter.CallBack {
            override fun onCancel(orderNo: String) {
                CancelAppointmentDialog.createDialog(
                    context!!,
                    object : CancelAppointmentDialog.CallBack {
                        override fun callBackReason(reason: String) {
                            val map = mutableMapOf<String, Any>()
                            map["orderNo"] = orderNo
                            map["cancelReason"] = reason
                            HttpManager.doPostJson(
                                AppConfig.Api.POST_CANCEL_ORDER,
                                map,
                                object : RxCallback(context, false) {
                                    override fun onSuccess(result: RxResult?) {
                                        showToast("取消成功")
                                        // Reloads with the same filter so that the cancelled
                                        // order's new status shows in this tab.
                                        getData()
                                    }

                                    override fun onError(errorCode: Int, errorMsg: String?) {
                                        showToast(errorMsg)
                                    }
                                })
                        }
                    })
            }
        })
        adapter.setNewInstance(userOrderList)
        // The adapter shows this view whenever userOrderList is empty, including before the first
        // response arrives.
        adapter.setEmptyView(EmptyUtil.getView(mActivity!!, "您还没有订单哦~"))
        rvList.adapter = adapter
        refreshLayout.setOnRefreshListener {
            getData()
        }
    }

    override fun onResume() {
        super.onResume()
        getData()
    }

    /**
     * 列表
     */
    fun getData() {
        val map = mutableMapOf<String, Any>()
        // Status 0 ("all") becomes null so that no userOrderStatus key is sent. For example, type
        // 2 posts {"userOrderStatus": 2} and type 0 posts {}. Once type is set to null here, every
        // later call also posts {}.
        if (type == 0) {
            type = null
        }
        type?.run {
            map["userOrderStatus"] = this
        }
        // Stops the refresh indicator before the request starts; both callbacks stop it again
        // after the response.
        refreshLayout.finishRefresh()
        HttpManager.doPostJson(
            AppConfig.Api.POST_GET_USER_ORDER,
            map,
            object : RxCallback(activity, false) {
                override fun onSuccess(result: RxResult) {
                    refreshLayout.finishRefresh()
                    val list = result.getList(Array<UserOrderAggregationVO>::class.java)
                    // Clearing before addAll replaces the list instead of appending, so repeated
                    // refreshes never duplicate orders.
                    userOrderList.clear()
                    userOrderList.addAll(list!!)
                    adapter.notifyDataSetChanged()
                }

                override fun onError(errorCode: Int, errorMsg: String?) {
                    showToast(errorMsg)
                    refreshLayout.finishRefresh()
                }
            })
    }
}
