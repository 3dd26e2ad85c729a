/*
 * Lists scheme templates for one order in a two-column staggered grid and reloads them from the
 * server whenever a tab is chosen. Each of the three tabs maps to a schemeTag value sent as a
 * query parameter. The order number comes from the "ORDER_NO" extra that launch sets. The screen
 * also listens on EventBus and closes itself when an EventChooseScheme is posted.
 */
package com.selmeria.fangxiuge.manager

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.selmeria.base.AppConfig
import com.selmeria.base.BaseActivity
import com.selmeria.base.entity.StringTabEntity
import com.selmeria.base.http.HttpManager
import com.selmeria.base.http.RxResult
import com.selmeria.base.http.callback.RxCallback
import com.selmeria.base.util.EmptyUtil
import com.selmeria.fangxiuge.R
import com.selmeria.fangxiuge.entity.SchemeDTO
import com.selmeria.fangxiuge.event.EventChooseScheme
import com.selmeria.fangxiuge.manager.adapter.SchemeLibAdapter
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SchemeLibActivity : BaseActivity() {

    /**
     * Starts as "1", the value for the first tab, so a request sent before any tab event filters
     * the same way as that tab.
     */
    private var schemeTag: String? = "1"// 模板标签
    private var orderNo: String? = null

    internal lateinit var rvData: RecyclerView
    private lateinit var tabLayout: CommonTabLayout

    override fun getContentViewId(): Int = R.layout.activity_scheme_lib


    override fun initView() {
        orderNo = intent.getStringExtra("ORDER_NO")
        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }
        rvData = findViewById(R.id.rv_data)
        tabLayout = findViewById(R.id.tab_layout)
        val list = ArrayList<CustomTabEntity>()
        list.add(StringTabEntity("公共模版"))
        list.add(StringTabEntity("个人模版"))
        list.add(StringTabEntity("方案模版"))
        tabLayout.setTabData(list)
        tabLayout.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                onTabSelectAction(position)
            }

            // Reselecting the current tab also reloads, which lets the user refresh the list.
            override fun onTabReselect(position: Int) {
                onTabSelectAction(position)
            }
        })
        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }
        tabLayout.currentTab = 0
    }

    private fun onTabSelectAction(pos: Int) {
        // Maps the tab index to the tag sent to the server: 0 gives "1", 1 gives "2" and 2 gives
        // "4". Any other index leaves the tag null, and the request then omits schemeTag.
        schemeTag = when (pos) {
            0 -> "1"
            1 -> "2"
            2 -> "4"
            else -> null
        }
        getDataByNet()
    }

    override fun initData() {
        getDataByNet()
    }

    private fun getDataByNet() {
        val map =
            mutableMapOf<String, Any>("orderNo" to orderNo!!).apply {
                schemeTag?.let {
                    put("schemeTag", it)
                }
            }
        HttpManager.doGet(AppConfig.Api.GET_SCHEME_FOR_PM, map, object : RxCallback(this, true) {
            override fun onSuccess(result: RxResult) {
                // Each successful load builds a new layout manager and adapter instead of updating
                // the old ones. An empty result shows the "暂无方案" empty view.
                rvData.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
                val list = result.getList(Array<SchemeDTO>::class.java)
                val adapter = SchemeLibAdapter()
                adapter.setNewInstance(list)
                adapter.setEmptyView(EmptyUtil.getView(activity, "暂无方案"))
                rvData.adapter = adapter
            }

            override fun onError(errorCode: Int, errorMsg: String?) {
                showToast(errorMsg)
            }
        })
    }

    /**
     * Runs on the main thread when a scheme is chosen elsewhere and closes this list. It receives
     * events only because isRegisterEventBus returns true.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChooseScheme(event: EventChooseScheme) {
        finish()
    }

    override fun isRegisterEventBus(): Boolean {
        return true
    }

    companion object {
        fun launch(context: Context, orderNo: String) {
            val intent = Intent(context, SchemeLibActivity::class.java).apply {
                putExtra("ORDER_NO", orderNo)
            }
            context.startActivity(intent)
        }
    }
}
