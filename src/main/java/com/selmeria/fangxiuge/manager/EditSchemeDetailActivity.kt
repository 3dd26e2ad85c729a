/*
 * Shows the detail screen for one scheme. launch puts a type and an id into the intent, and
 * initData reads them back and fetches the scheme by id. On success it fills the banner, the text
 * fields and the goods list, and keeps the SchemeDTO in data for the click handlers it sets up
 * afterwards. Type 1 lets the user dismiss a change notice and pick the scheme, which is posted on
 * the EventBus before the screen closes. Any other type hides the sum and shows a price bar that
 * opens an appointment, and type 2 also shows the customer-service float while resumed.
 */
package com.selmeria.fangxiuge.manager

import android.content.Context
import android.content.Intent
import android.text.Html
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bigkoo.convenientbanner.ConvenientBanner
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator
import com.bigkoo.convenientbanner.holder.Holder
import com.selmeria.base.AppConfig
import com.selmeria.base.BaseActivity
import com.selmeria.base.http.HttpManager
import com.selmeria.base.http.RxResult
import com.selmeria.base.http.callback.RxCallback
import com.selmeria.base.util.MoneyUtils
import com.selmeria.fangxiuge.ImageListPreviewActivity
import com.selmeria.fangxiuge.R
import com.selmeria.fangxiuge.SchemeRenderActivity
import com.selmeria.fangxiuge.entity.FileDTO
import com.selmeria.fangxiuge.entity.FilePreviewVO
import com.selmeria.fangxiuge.entity.SchemeDTO
import com.selmeria.fangxiuge.event.EventChooseScheme
import com.selmeria.fangxiuge.user.AppointmentActivity
import com.selmeria.fangxiuge.user.SchemeDetailActivity
import com.selmeria.fangxiuge.user.adapter.GoodsAdapter
import com.selmeria.fangxiuge.util.CustomerService
import org.greenrobot.eventbus.EventBus

class EditSchemeDetailActivity : BaseActivity() {
    /**
     * Scheme id from the "DATA" extra. If it is blank, initData stops before sending any request.
     */
    private var id = ""
    /**
     * Stays 1 until initData reads the "TYPE" extra, which also defaults to 1. onResume reads this
     * value to decide whether to show the float.
     */
    var type = 1

    /**
     * Stays null until the detail request succeeds and parses. The handlers that dereference it
     * with !! are only attached inside that success path.
     */
    var data: SchemeDTO? = null
    override fun getContentViewId(): Int {
        return R.layout.activity_edit_scheme_detail
    }

    companion object {
        @JvmStatic
        fun launch(context: Context, type: Int, id: String) {
            // The extra keys "TYPE" and "DATA" must match the keys that initData reads.
            val intent = Intent(context, EditSchemeDetailActivity::class.java)
            intent.putExtra("TYPE", type)
            intent.putExtra("DATA", id)
            context.startActivity(intent)
        }
    }

    override fun initView() {
        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }
        convenientBanner = findViewById(R.id.convenientBanner)
        tvSee3D = findViewById(R.id.tv_see_3d)
        tvSchemeName = findViewById(R.id.tv_scheme_name)
        tvDuration = findViewById(R.id.tv_duration)
        tvName = findViewById(R.id.tv_name)
        tvSchemeDesc = findViewById(R.id.tv_scheme_desc)
        tvSum = findViewById(R.id.tv_sum)
        rvGoods = findViewById(R.id.rv_goods)
        tvConfirm = findViewById(R.id.tv_confirm)
        // The layout manager is set here because the goods adapter is only attached later, inside
        // the request callback.
        rvGoods.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
    }

    /**
     * The runtime class name is the shared key for CustomerService.showFloat and hideFloat, so
     * the float shown in onResume is the one hidden in onPause.
     */
    private val TAG = this::class.java.name
    fun getTAG(): String {
        return TAG
    }

    override fun onResume() {
        super.onResume()
        if (type == 2) {
            CustomerService.showFloat(this, TAG)
        }
    }

    override fun onPause() {
        super.onPause()
        // hideFloat runs for every type, so it is also called when onResume showed nothing under
        // this key.
        CustomerService.hideFloat(TAG)
    }


    /**
     * These views are assigned in initView. Touching them before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var convenientBanner: ConvenientBanner<FileDTO>
    lateinit var tvSchemeName: TextView
    lateinit var tvDuration: TextView
    lateinit var tvName: TextView
    lateinit var tvSchemeDesc: TextView
    lateinit var tvSum: TextView
    lateinit var rvGoods: RecyclerView
    lateinit var tvConfirm: TextView
    private lateinit var tvSee3D: TextView

    override fun initData() {
        id = intent.getStringExtra("DATA") ?: ""
        type = intent.getIntExtra("TYPE", 1)
        // isNullOrBlank also rejects an id made only of whitespace.
        if (id.isNullOrBlank()) {
            showToast("数据异常")
            return
        }
        val params = mutableMapOf<String, Any>()
        params["id"] = id
        HttpManager.doGet(AppConfig.Api.GET_SCHEME_DETAIL_BY_ID, params, object : RxCallback(this, false) {
            override fun onSuccess(result: RxResult) {
                // If the response does not parse to a scheme, data stays null, the let block is
                // skipped, and the screen keeps its layout defaults.
                data = result.getData(SchemeDTO::class.java)
                data?.let {
                    tvSchemeName.text = "方案名称：${it.schemeName}"
                    // The label is set with no value after it.
                    tvDuration.text = "预计装修完成时间："
                    tvSchemeDesc.text = it.schemeDescription
                    tvName.text = "标准工期：${it.estimatedCompletionDays}天"
                    tvSum.text = "共计：${MoneyUtils.getMoney(it.schemeAmount)}元"
                    val adapter = GoodsAdapter()
                    adapter.setNewInstance(it.goodsList)
                    rvGoods.adapter = adapter
                    // 没有效果图时用封面图代替
                    val bannerFiles =
                            if (!it.effectAttachmentList.isNullOrEmpty()) it.effectAttachmentList else ArrayList<FileDTO>().apply {
                                if (!it.effectCoverPic.isNullOrEmpty()) {
                                    add(FileDTO("封面", 0L, it.effectCoverPic ?: "", 0))
                                }
                            }
                    convenientBanner.setPages(object : CBViewHolderCreator {
                        override fun createHolder(itemView: View?): Holder<*> {
                            return SchemeDetailActivity.LocalImageHolderView(itemView)
                        }

                        override fun getLayoutId(): Int {
                            return R.layout.item_localimage
                        }
                    }, bannerFiles).setPageIndicator(intArrayOf(R.drawable.ic_page_indicator, R.drawable
                            .ic_page_indicator_focused))
                            .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT)
                            .startTurning(5000)

                    val renderUrl = it.renderUrl
                    if (!renderUrl.isNullOrBlank()) {
                        findViewById<View>(R.id.tv_see_3d)?.visibility = View.VISIBLE
                        convenientBanner.setOnItemClickListener {
                            // Any banner page opens the render view. It reads the field data again
                            // rather than the captured scheme.
                            SchemeRenderActivity.launch(activity, data!!.schemeName, data!!.renderUrl)
                        }
                    } else {
                        findViewById<View>(R.id.tv_see_3d)?.visibility = View.GONE
                        convenientBanner.setOnItemClickListener(null)
                    }
                    // The image-preview layout is hidden when there is nothing to show.
                    findViewById<View>(R.id.layout_see_img).visibility = if (bannerFiles.isNullOrEmpty()) View.GONE else View.VISIBLE
                    findViewById<View>(R.id.tv_see_img).setOnClickListener {
                        if (!bannerFiles.isNullOrEmpty()) {
                            val previews = ArrayList<FilePreviewVO>()
                            // Each banner file becomes one preview entry, and the preview opens at
                            // index 0.
                            bannerFiles.forEach {
                                previews.add(FilePreviewVO(it.fileUrl))
                            }
                            ImageListPreviewActivity.launch(activity, previews, 0)
                        } else {
                            showToast("暂无效果图")
                        }
                    }

                    if (type == 1) {
                        // The change notice appears only when the scheme is flagged as changed.
                        findViewById<View>(R.id.layout_caution).visibility = if (it.hasChange) View.VISIBLE else View.GONE
                        findViewById<TextView>(R.id.tv_i_has_see).setOnClickListener {
                            val params = mutableMapOf<String, Any>()
                            params["schemeId"] = data!!.id
                            params["hasDel"] = true
                            // Sends schemeId with hasDel true. On success the local flag is
                            // cleared and the notice is hidden. On error only a toast is shown and
                            // the notice stays.
                            HttpManager.doPostJson(AppConfig.Api.POST_DEL_SCHEME_TAG, params, object : RxCallback(activity, false) {
                                override fun onSuccess(result: RxResult?) {
                                    data?.hasChange = false
                                    findViewById<View>(R.id.layout_caution).visibility = View.GONE
                                }

                                override fun onError(errorCode: Int, errorMsg: String?) {
                                    showToast(errorMsg)
                                }
                            })
                        }
                        tvConfirm.visibility = View.VISIBLE
                        tvConfirm.setOnClickListener {
                            if (data != null) {
                                // The chosen scheme goes to any EventBus subscriber before this
                                // screen finishes.
                                EventBus.getDefault().post(EventChooseScheme(data!!))
                                finish()
                            } else {
                                showToast("数据异常，请重试")
                            }
                        }
                    } else {
                        tvSum.visibility = View.GONE
                        findViewById<View>(R.id.layout_bottom).visibility = View.VISIBLE
                        // The single-argument Html.fromHtml renders the formatted amount in an
                        // orange font tag.
                        findViewById<TextView>(R.id.tv_order_price).text = Html.fromHtml("方案总价：<font color='#FF7D00'>￥${MoneyUtils.getMoney(it.schemeAmount)}</font>")
                        findViewById<View>(R.id.tv_commit).setOnClickListener {
                            // Passes 1, the scheme id and its repair area list to the appointment
                            // screen.
                            AppointmentActivity.launch(this@EditSchemeDetailActivity, 1, data!!.id, data!!.repairAreaIdList)
                        }
                        tvConfirm.visibility = View.GONE
                    }
                }
            }

            override fun onError(errorCode: Int, errorMsg: String?) {
                showToast(errorMsg)
            }
        })
    }
}
