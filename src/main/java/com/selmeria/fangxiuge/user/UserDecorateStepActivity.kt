/*
 * Shows the decoration progress of one order: a two-step header, a greeting, an acceptance button
 * and a list of recorded steps. launch passes the order number under the "DATA" extra. initView
 * reads it and wires the views, and initData then fetches the order detail with it and the user's
 * role. The success callback picks the header state and button from the order status, then groups
 * the decoration steps into rows for DecorateStepAdapter. Both the detail link and the acceptance
 * button open another order screen and close this one.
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
import com.selmeria.base.util.DateHelper
import com.selmeria.fangxiuge.R
import com.selmeria.fangxiuge.detail.OrderStepDetailActivity
import com.selmeria.fangxiuge.entity.DecorateItem
import com.selmeria.fangxiuge.entity.DecorateStepVO
import com.selmeria.fangxiuge.entity.FileDTO
import com.selmeria.fangxiuge.entity.UserOrderDetailVO
import com.selmeria.fangxiuge.manager.adapter.DecorateStepAdapter

/**
 * 装修进度
 */
class UserDecorateStepActivity : BaseActivity() {

    private lateinit var tvUserName: TextView
    private lateinit var rvDecorate: RecyclerView
    /**
     * Order number from the "DATA" extra. initData and both navigation actions read it, so
     * initView must fill it before any of them run.
     */
    private var orderNo: String? = null
    private lateinit var tvCommit: TextView

    companion object {
        fun launch(context: Context, orderNo: String) {
            val intent = Intent(context, UserDecorateStepActivity::class.java)
            intent.putExtra("DATA", orderNo)
            context.startActivity(intent)
        }
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_user_decorate_step
    }

    override fun initView() {
        orderNo = intent.getStringExtra("DATA")


        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }

        tvUserName = findViewById(R.id.tv_user_name)
        rvDecorate = findViewById(R.id.rv_docorate)
        tvCommit = findViewById(R.id.tv_commit)

        // Hands the order number to the step-detail screen and finishes this activity, so going
        // back does not return here.
        findViewById<TextView>(R.id.tv_see_detail).setOnClickListener {
            OrderStepDetailActivity.launch(this, orderNo!!)
            finish()
        }
    }

    override fun initData() {
        val params = mutableMapOf<String, Any>()
        // The query carries the order number plus the current role as userType.
        params["orderNo"] = orderNo!!
        params["userType"] = LoginInfoUtil.getUserRole()
        HttpManager.doGet(
            AppConfig.Api.GET_ORDER_DETAIL,
            params,
            object : RxCallback(this@UserDecorateStepActivity, false) {
                override fun onSuccess(result: RxResult) {
                    val vo = result.getData(UserOrderDetailVO::class.java)
                    tvUserName.text = vo.userOrderVO.userName + ",您好"
                    // Status 5 lights only the first header step and hides the button. Status 6 or
                    // 7 lights both steps and shows the acceptance button. Any other value lights
                    // both steps with no button.
                    when (vo.userOrderVO.userOrderDetailStatus) {
                        5 -> {
                            stepOne()
                            tvCommit.visibility = View.GONE
                        }
                        6,7 -> {
                            stepTwo()
                            tvCommit.text = "前往验收"
                            tvCommit.visibility = View.VISIBLE
                            tvCommit.setOnClickListener {//前往验收
                                acceptOrder(ArrayList())
                            }
                        }
                        else -> {
                            stepTwo()
                            tvCommit.visibility = View.GONE
                        }
                    }

                    // The layout manager and adapter are rebuilt on every successful response, so
                    // a repeated load replaces the list instead of appending to it.
                    rvDecorate.layoutManager = LinearLayoutManager(baseContext,LinearLayoutManager.VERTICAL,false)
                    val data = mutableListOf<DecorateItem>()
                    val ongoingSteps = mutableListOf<DecorateStepVO>()//开展中的装修凭证
                    val acceptedSteps = mutableListOf<DecorateStepVO>()
                    // Without decorateVO the list stays empty. Otherwise the first row is the
                    // start date with type 1, followed by up to two grouped rows with type 2.
                    if (vo.decorateVO != null){
                        // Cuts the start timestamp down to its date by reformatting from the full
                        // date-time pattern to the date-only one.
                        val startTime = DateHelper.formatDate(vo.decorateVO.decorateStartTime,"yyyy-MM-dd HH:mm:ss","yyyy-MM-dd")
                        data.add(DecorateItem(null,startTime,1))
                        if(!vo.decorateVO.decorateSteps.isNullOrEmpty()){
                            // Steps are split by their step value: 0 goes to the in-progress
                            // group, 1 to the accepted group, and any other value is dropped. For
                            // steps valued [0, 1, 0] the list becomes start date, then in-progress
                            // with two steps, then accepted with one.
                            vo.decorateVO.decorateSteps.forEach {
                                if(it.step == 0){
                                    ongoingSteps.add(it)
                                }
                                if(it.step == 1){
                                    acceptedSteps.add(it)
                                }
                            }
                        }
                        // An empty group gets no row, so the accepted heading stays hidden until
                        // some step has step 1.
                        if (ongoingSteps.isNotEmpty())
                            data.add(DecorateItem(ongoingSteps,"开展中",2))
                        if (acceptedSteps.isNotEmpty())
                            data.add(DecorateItem(acceptedSteps,"项目经理已验收",2))
                    }
                    val decorateStepAdapter = DecorateStepAdapter(this@UserDecorateStepActivity,true)
                    decorateStepAdapter.setNewInstance(data)
                    rvDecorate.adapter = decorateStepAdapter

                }

                // On failure only a toast is shown, and the header and list keep their layout
                // defaults.
                override fun onError(errorCode: Int, errorMsg: String?) {
                    showToast(errorMsg)
                }

            })
    }

    /**
     * 验收完成
     */
    fun acceptOrder(acceptPicList:List<FileDTO>) {
        OrderDetailActivity.launch(this,1,orderNo!!)
        finish()
    }


    /**
     * 顶部第一步
     */
    fun stepOne(){
        // Highlights the first circle and label and greys the second. The divider is left as the
        // layout sets it.
        findViewById<TextView>(R.id.tv_status1).setBackgroundResource(R.drawable.back_circle_4d7bf6)
        findViewById<TextView>(R.id.tv_status2).setBackgroundResource(R.drawable.back_circle_c9cdd4)
        findViewById<TextView>(R.id.tv_status1_desc).setTextColor(getColor(com.selmeria.base.R.color.color_4d7bf6))
        findViewById<TextView>(R.id.tv_status2_desc).setTextColor(getColor(com.selmeria.base.R.color.color_999999))
        findViewById<TextView>(R.id.tv_status).text = "飞速装修中..."
    }

    /**
     * 顶部第二步
     */
    fun stepTwo(){
        // Colours both circles, both labels and the divider, so this state does not depend on
        // stepOne having run first.
        findViewById<TextView>(R.id.tv_status2).setBackgroundResource(R.drawable.back_circle_4d7bf6)
        findViewById<TextView>(R.id.tv_status1).setBackgroundResource(R.drawable.back_circle_4d7bf6)
        findViewById<TextView>(R.id.tv_status2_desc).setTextColor(getColor(com.selmeria.base.R.color.color_4d7bf6))
        findViewById<TextView>(R.id.tv_status).text = "装修已完成..."
        findViewById<View>(R.id.view_divide).setBackgroundResource(com.selmeria.base.R.color.color_4d7bf6)
        findViewById<TextView>(R.id.tv_status1_desc).setTextColor(getColor(com.selmeria.base.R.color.color_4d7bf6))
    }
}
