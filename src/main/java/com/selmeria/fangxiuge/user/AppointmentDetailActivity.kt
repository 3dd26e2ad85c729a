/*
 * Shows the progress of one appointment order, identified by the order number passed in the launch
 * intent, and lists recommended schemes below it. initView reads that number and wires the back
 * button, the "see more" link and the scheme list, and initData then issues two independent GET
 * requests whose callbacks fill the description text and the list. The activity also closes itself
 * when an EventClose arrives on the event bus.
 */
package com.selmeria.fangxiuge.user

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
import com.selmeria.base.util.EmptyUtil
import com.selmeria.fangxiuge.R
import com.selmeria.fangxiuge.entity.SchemeDTO
import com.selmeria.fangxiuge.entity.UserOrderDetailVO
import com.selmeria.fangxiuge.event.EventClose
import com.selmeria.fangxiuge.user.adapter.SimilarExampleSchemeAdapter

import java.util.ArrayList
import java.util.LinkedHashMap

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 预约详情
 */
class AppointmentDetailActivity : BaseActivity() {
    private var orderNo: String? = null
    private lateinit var tvDesc: TextView
    private lateinit var tvSeeMore: TextView
    private lateinit var rvExample: RecyclerView
    /**
     * The adapter is bound to this list in initView, and the schemes callback later refills it in
     * place and notifies the adapter, so the list's contents are what the adapter displays.
     */
    val exampleSchemeList: MutableList<SchemeDTO> = ArrayList()
    private lateinit var adapter: SimilarExampleSchemeAdapter
    override fun getContentViewId(): Int = R.layout.activity_appointment_detail

    /**
     * Registration lets onClose receive EventClose.
     */
    override fun isRegisterEventBus(): Boolean = true

    companion object {
        /**
         * Intent extra key; launch writes it and initView reads it back, so both must use this
         * constant.
         */
        const val ORDER_NO = "ORDER_NO"

        @JvmStatic
        fun launch(context: Context, orderNo: String) {
            context.startActivity(Intent(context, AppointmentDetailActivity::class.java).apply {
                putExtra(ORDER_NO, orderNo)
            })
        }
    }

    override fun initView() {
        orderNo = intent.getStringExtra(ORDER_NO)
        // isNullOrBlank treats null, "" and whitespace-only values such as "  " alike.
        if (orderNo.isNullOrBlank()) {
            showToast("数据异常")
            finish()
        }
        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }
        tvDesc = findViewById(R.id.tv_desc)
        tvSeeMore = findViewById(R.id.tv_see_more)
        rvExample = findViewById(R.id.rv_example)
        // The link is visible only after the order detail reports status 3, so this handler runs
        // only once a scheme exists for the order.
        tvSeeMore.setOnClickListener {
            SchemeDetailActivity.launch(this, 1, orderNo!!)
        }
        rvExample.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        adapter = SimilarExampleSchemeAdapter()
        adapter.setNewInstance(exampleSchemeList)
        rvExample.adapter = adapter
        // The empty view shows with its hint until the similar-schemes request adds items.
        adapter.setEmptyView(EmptyUtil.getView(this, "没有推荐方案~"))
    }

    override fun initData() {
        val params: MutableMap<String, Any> = LinkedHashMap()
        params["orderNo"] = orderNo!!
        // The server is told the logged-in user's role along with the order number.
        params["userType"] = LoginInfoUtil.getUserRole()
        HttpManager.doGet(AppConfig.Api.GET_ORDER_DETAIL, params, object : RxCallback(this,false) {
            override fun onSuccess(result: RxResult) {
                val detailVO = result.getData(UserOrderDetailVO::class.java)
                // Only statuses 1, 2 and 3 change the screen; any other value keeps the layout's
                // default text and leaves the link hidden.
                when(detailVO.userOrderVO.userOrderDetailStatus) {
                    1 -> {
                        tvDesc.text = "正在为您联系专业人员主动联系您，请耐心等待 火速赶往中..."
                    }
                    2 -> {
                        // The project manager's name and phone come from workOrderVO, which is
                        // read with safe calls, so the text is still built when that object is
                        // null.
                        tvDesc.text = "已为您分配项目经理${detailVO.workOrderVO?.pmUserName}，联系号码${detailVO.workOrderVO?.pmPhone}，正在和您取得联系，请留意相关电话！"
                    }
                    3 -> {
                        tvDesc.text = "您的专属方案已生成"
                        tvSeeMore.visibility = View.VISIBLE
                    }
                }
            }

            override fun onError(errorCode: Int, errorMsg: String?) {
                showToast(errorMsg)
            }

        })
        // This request does not depend on the order detail request; the two callbacks may finish
        // in either order because each touches different views.
        HttpManager.doGet(AppConfig.Api.GET_SIMILAR_SCHEMES,emptyMap<String, Any>(),object :
            RxCallback(this,false) {
            override fun onSuccess(result: RxResult) {
                val dataList = result.getList(Array<SchemeDTO>::class.java)
                // Clearing before adding keeps the list from holding duplicates if this callback
                // ever runs again.
                exampleSchemeList.clear()
                exampleSchemeList.addAll(dataList!!)
                adapter.notifyDataSetChanged()
            }

            override fun onError(errorCode: Int, errorMsg: String?) {
                showToast(errorMsg)
            }

        })
    }

    /**
     * Delivered on the main thread, so finish is called from the UI thread whatever thread posted
     * the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onClose(event: EventClose) {
        finish()
    }
}
