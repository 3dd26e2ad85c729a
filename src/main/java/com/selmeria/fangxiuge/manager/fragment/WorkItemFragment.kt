/*
 * Shows a list of work orders fetched from the server, filtered by the statuses passed in the
 * arguments and by an order number typed into the search box. newInstance puts the statuses in a
 * Bundle, and initView reads them back. initView also links the RecyclerView to an adapter that
 * shares workOrderList and registers the refresh and text listeners. onResume, pull-to-refresh and
 * every search edit all call getData, which posts the filters and refills workOrderList in place.
 * getData touches the lateinit refreshLayout and adapter, so initView must have run first.
 */
package com.selmeria.fangxiuge.manager.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView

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
import com.selmeria.fangxiuge.manager.adapter.WorkOrderAdapter
import com.scwang.smart.refresh.layout.SmartRefreshLayout

/**
 * 工单样式
 */
class WorkItemFragment : BaseFragment() {
    /**
     * Null means no status filter is sent with the request.
     */
    private var statuses: IntArray? = null

    lateinit var refreshLayout: SmartRefreshLayout
    private lateinit var rvList: RecyclerView
    private lateinit var etSearchKey: EditText
    private lateinit var ivTimeFilter: ImageView
    /**
     * initView hands this same list object to the adapter, so getData must clear and refill it
     * rather than assign a new list.
     */
    val workOrderList = mutableListOf<UserOrderAggregationVO>()
    lateinit var adapter: WorkOrderAdapter

    /**
     * Holds the latest trimmed search text; a blank value is left out of the request.
     */
    var orderNo: String? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_work_item
    }

    override fun initView(view: View) {
        statuses = arguments?.getIntArray(EXTRA_DETAIL_TYPE)
        refreshLayout =
            view.findViewById(R.id.refresh_layout)
        rvList = view.findViewById(R.id.rv_list)
        etSearchKey = view.findViewById(R.id.et_search_key)
        ivTimeFilter = view.findViewById(R.id.iv_time_filter)
        ivTimeFilter.visibility = View.GONE

        rvList.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)

        adapter = WorkOrderAdapter()
        adapter.setNewInstance(workOrderList)
        rvList.adapter = adapter
        // Shown by the adapter whenever workOrderList is empty.
        adapter.setEmptyView(EmptyUtil.getView(requireContext(), "您还没有工单哦~"))
        refreshLayout.setOnRefreshListener {
            getData()
        }
        etSearchKey.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Runs on every edit, so each keystroke sends a new request; for example "  A12 "
            // becomes "A12", and clearing the box drops the orderNo filter.
            override fun afterTextChanged(s: Editable?) {
                orderNo = etSearchKey.text.trim().toString()
                getData()
            }

        })
    }

    override fun onResume() {
        super.onResume()
        getData()
    }


    /**
     * Builds the request body from the two filters; for example statuses [1, 2] and orderNo "A12"
     * give {workOrderStatuses=[1, 2], orderNo=A12}, and with neither set the map is empty.
     */
    private fun getData() {
        val params = mutableMapOf<String, Any>()
        statuses?.let {
            params["workOrderStatuses"] = it
        }
        orderNo?.let {
            if (it.isNotBlank()) {
                params["orderNo"] = it
            }
        }
        HttpManager.doPostJson(
            AppConfig.Api.POST_GET_WORK_ORDERS,
            params, object : RxCallback(activity, false) {
                override fun onSuccess(result: RxResult) {
                    // finishRefresh is called on both success and error, so the pull indicator
                    // stops either way.
                    refreshLayout.finishRefresh()
                    val list = result.getList(Array<UserOrderAggregationVO>::class.java)
                    // Clearing before adding makes the list mirror only the latest response.
                    workOrderList.clear()
                    workOrderList.addAll(list!!)
                    adapter.notifyDataSetChanged()
                }

                override fun onError(errorCode: Int, errorMsg: String?) {
                    showToast(errorMsg)
                    refreshLayout.finishRefresh()
                }
            })
    }


    companion object {

        /**
         * The same key is used by newInstance to write the statuses and by initView to read them.
         */
        private const val EXTRA_DETAIL_TYPE = "EXTRA_TRIVIA_DETAIL_TYPE"

        @JvmStatic
        fun newInstance(statuses: IntArray?): Fragment {
            val bundle = Bundle()
            // Null statuses leave the key absent, so initView reads null and applies no filter.
            if (statuses != null) {
                bundle.putIntArray(EXTRA_DETAIL_TYPE, statuses)
            }
            val workItemFragment = WorkItemFragment()
            workItemFragment.arguments = bundle
            return workItemFragment
        }


    }

}
