/*
 * Shows one of two filterable grids, chosen by the int passed to newInstance: type 0 loads
 * excellent cases and type 1 loads example schemes. initView reads that type, wires the views and
 * starts fetching the repair-area dictionary into areaList. One shared TabAdapter shows areaList
 * either as a horizontal strip or as a five-column grid. A tab change, a pull-to-refresh or
 * onResume calls getFunctionData, which posts the selected area ids and fills rvList with the
 * reply, and loadCount lets only the newest reply replace the list.
 */
package com.selmeria.fangxiuge.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selmeria.base.AppConfig
import com.selmeria.base.BaseFragment
import com.selmeria.base.http.HttpManager
import com.selmeria.base.http.RxResult
import com.selmeria.base.http.callback.RxCallback
import com.selmeria.base.util.EmptyUtil
import com.selmeria.fangxiuge.R
import com.selmeria.fangxiuge.entity.BizDictVO
import com.selmeria.fangxiuge.entity.ExcellentCaseDTO
import com.selmeria.fangxiuge.entity.SchemeDTO
import com.selmeria.fangxiuge.user.adapter.ExampleSchemeAdapter
import com.selmeria.fangxiuge.user.adapter.ExcellentCaseAdapter
import com.selmeria.fangxiuge.user.adapter.TabAdapter
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class MainItemFragment : BaseFragment() {
    /**
     * A value of 0 or 1 picks the endpoint in getFunctionData; any other value makes it send no
     * request at all.
     */
    private var type = 0
    private lateinit var rvTab: RecyclerView
    private lateinit var rvFlex: RecyclerView
    private lateinit var rvList: RecyclerView
    private lateinit var refreshLayout: SmartRefreshLayout
    private lateinit var tvShow: TextView
    private lateinit var tvHide: TextView
    private lateinit var tabAdapter: TabAdapter
    /**
     * Filled in place by getAreaData and handed to tabAdapter in initView; the selected flags on
     * its entries are what getFunctionData turns into the area filter.
     */
    private val areaList: MutableList<BizDictVO> = ArrayList()

    companion object {
        // Stores the type under "TYPE"; initView reads it back and falls back to 0 when arguments
        // or the key are missing.
        fun newInstance(type: Int): MainItemFragment {
            val args = Bundle()
            val fragment = MainItemFragment()
            args.putInt("TYPE", type)
            fragment.arguments = args
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_mine_item
    }

    override fun initView(view: View) {
        type = arguments?.getInt("TYPE", 0) ?: 0
        rvTab = view.findViewById(R.id.rv_tab)
        rvFlex = view.findViewById(R.id.rv_flex)
        rvList = view.findViewById(R.id.rv_list)
        tvHide = view.findViewById(R.id.tv_hide)
        tvShow = view.findViewById(R.id.tv_show)
        refreshLayout = view.findViewById(R.id.refresh_layout)

        // Pulling down reloads the list for the same type with whatever areas are currently
        // selected.
        refreshLayout.setOnRefreshListener { getFunctionData() }

        val gridLayoutManager = GridLayoutManager(context, 5)
        val rowLayoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        rvTab.layoutManager = rowLayoutManager
        rvFlex.layoutManager = gridLayoutManager
        // This callback reloads the list so that it follows the new area selection.
        tabAdapter = TabAdapter(object : TabAdapter.OnTouchChange {
            override fun onChange() {
                getFunctionData()
            }
        })
        tabAdapter.setNewInstance(areaList)
        // Both RecyclerViews share this one adapter, so the strip and the grid always show the
        // same entries.
        rvFlex.adapter = tabAdapter
        rvTab.adapter = tabAdapter

        // Collapses to the single-row strip and scrolls it back to its first tab.
        tvHide.setOnClickListener {
            tvHide.visibility = View.GONE
            tvShow.visibility = View.VISIBLE
            rvTab.visibility = View.VISIBLE
            rvFlex.visibility = View.GONE
            rvTab.scrollToPosition(0)
        }
        // Expands to the five-column grid, which wraps so that every area is visible at once.
        tvShow.setOnClickListener {
            tvShow.visibility = View.GONE
            tvHide.visibility = View.VISIBLE
            rvTab.visibility = View.GONE
            rvFlex.visibility = View.VISIBLE
        }
        // This call runs asynchronously; until it answers, areaList is empty and any load sends no
        // area filter.
        getAreaData()

    }

    override fun onResume() {
        super.onResume()
        getFunctionData()
    }

    /**
     * Collects the ids of entries whose selected flag is set and keeps list order; for example,
     * entries with ids 3, 7 and 9 where only 7 and 9 are selected give [7, 9], and no selection
     * gives an empty list.
     */
    private fun getSelectAreaList(areaList: List<BizDictVO>): List<Int> {
        val idList: MutableList<Int> = ArrayList()
        if (areaList.isNotEmpty()) {
            for (vo in areaList) {
                if (vo.selected) {
                    idList.add(vo.id)
                }
            }
        }
        return idList
    }

    // Counts loads, so only the answer to the latest one fills the list.
    private var loadCount = 0

    private fun getFunctionData() {
        // For example, a tab tap and a refresh in quick succession take load 1 and load 2; when
        // reply 1 arrives loadCount is already 2, so that reply is dropped.
        val load = ++loadCount
        // A fresh two-column grid manager is set on every load, whichever type this is.
        rvList.layoutManager = GridLayoutManager(context, 2)
        if (type == 0) {
            val params: MutableMap<String, Any> = LinkedHashMap()
            val list = getSelectAreaList(areaList)
            // With no area selected the key is left out entirely rather than sent as an empty
            // list.
            if (list.isNotEmpty()) {
                params["repairAreaIdList"] = list
            }
            HttpManager.doPostJson(AppConfig.Api.POST_GET_EXCELLENT_CASE, params, object : RxCallback(context, false) {
                override fun onSuccess(result: RxResult) {
                    if (load != loadCount) return
                    val beans = result.getList<ExcellentCaseDTO>(Array<ExcellentCaseDTO>::class.java)

                    // Each reply builds a new adapter, replacing whatever the previous load
                    // showed; the empty view appears when beans is empty.
                    val adapter = ExcellentCaseAdapter()
                    adapter.setNewInstance(beans)
                    rvList.adapter = adapter
                    adapter.setEmptyView(EmptyUtil.getViewSmall(rvList.context, ""))
                }

                // A failure only shows the message, and the list keeps its previous contents.
                override fun onError(errorCode: Int, errorMsg: String) {
                    showToast(errorMsg)
                }
            })
        }

        // This request has the same shape as type 0; only the endpoint, the entity and the
        // empty-view message differ.
        if (type == 1) {
            val params: MutableMap<String, Any> = LinkedHashMap()
            val list = getSelectAreaList(areaList)
            if (list.isNotEmpty()) {
                params["repairAreaIdList"] = list
            }
            HttpManager.doPostJson(AppConfig.Api.GET_EXAMPLE_SCHEMES, params, object : RxCallback(context, false) {
                override fun onSuccess(result: RxResult) {
                    if (load != loadCount) return
                    val beans = result.getList<SchemeDTO>(Array<SchemeDTO>::class.java)

                    val adapter = ExampleSchemeAdapter()
                    adapter.setNewInstance(beans)
                    rvList.adapter = adapter
                    adapter.setEmptyView(EmptyUtil.getViewSmall(rvList.context, "暂无方案"))
                }

                override fun onError(errorCode: Int, errorMsg: String) {
                    showToast(errorMsg)
                }
            })
        }

        // Ends the refresh indicator as soon as the request is sent, without waiting for the
        // reply.
        refreshLayout.finishRefresh()


    }

    /**
     * Requests dictionary entries with bizTypeLarge "1" and keeps as area tabs only those whose
     * bizTypeSmall is 102.
     */
    private fun getAreaData() {
        val params: MutableMap<String, Any> = LinkedHashMap()
        params["bizTypeLarge"] = "1"
        HttpManager.doGet(AppConfig.Api.GET_BIZ_DICT, params, object : RxCallback(context, false) {
            override fun onSuccess(result: RxResult) {
                val list: List<BizDictVO> = result.getList<BizDictVO>(Array<BizDictVO>::class.java)
                // The list is cleared and refilled rather than replaced because tabAdapter was
                // given this same list object; notifyDataSetChanged then redraws both
                // RecyclerViews.
                areaList.clear()
                for (vo in list) {
                    if (vo.bizTypeSmall == 102) {
                        areaList.add(vo)
                    }
                }
                tabAdapter.notifyDataSetChanged()
            }

            override fun onError(errorCode: Int, errorMsg: String) {
                showToast(errorMsg)
            }
        })
    }

}
