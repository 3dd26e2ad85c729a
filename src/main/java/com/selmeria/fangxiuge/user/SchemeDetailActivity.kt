/*
 * Shows the scheme details for one order, identified by the order number and type that launch puts
 * in the intent. initView binds the views and sets up the goods list layout. initData reads the
 * extras, requests the scheme from the server and, on success, fills the texts, the goods list, an
 * auto-turning image banner and the click targets; it relies on the fields already being bound.
 * The type value decides whether the bottom confirm bar or the summed total is shown. Any
 * EventClose delivered on the event bus finishes the screen.
 */
package com.selmeria.fangxiuge.user

import android.content.Context
import android.content.Intent
import android.text.Html
import android.view.View
import android.widget.ImageView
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
import com.selmeria.base.util.ImageUtil
import com.selmeria.base.util.MoneyUtils
import com.selmeria.fangxiuge.ImageListPreviewActivity
import com.selmeria.fangxiuge.R
import com.selmeria.fangxiuge.SchemeRenderActivity
import com.selmeria.fangxiuge.entity.FileDTO
import com.selmeria.fangxiuge.entity.FilePreviewVO
import com.selmeria.fangxiuge.entity.OrderSchemeVO
import com.selmeria.fangxiuge.event.EventClose
import com.selmeria.fangxiuge.user.adapter.GoodsAdapter
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SchemeDetailActivity : BaseActivity() {

    private lateinit var tvSee3D: TextView
    /**
     * Each banner page is one FileDTO, drawn by LocalImageHolderView.
     */
    lateinit var convenientBanner: ConvenientBanner<FileDTO>
    lateinit var tvPrice: TextView//方案价格
    lateinit var tvSum: TextView
    lateinit var tvDuration: TextView
    lateinit var tvName: TextView//方案名称
    lateinit var tvSchemeDesc: TextView//方案内容
    lateinit var rvGoods: RecyclerView
    lateinit var tvOrderPrice: TextView
    lateinit var tvConfirm: TextView

    /**
     * This is nullable because getStringExtra may return null; initData rejects null or blank
     * values before any request is sent.
     */
    var orderNo: String? = ""
    /**
     * The value 1 shows the confirm bar and hides tvSum; any other value, including the default 0
     * when the extra is missing, does the reverse.
     */
    var type: Int = 0

    companion object {
        @JvmStatic
        fun launch(context: Context, type: Int, orderNo: String) {
            context.startActivity(Intent(context, SchemeDetailActivity::class.java).apply {
                putExtra(EXTRA_ORDER_NO, orderNo)
                putExtra("TYPE", type)
            })
        }

        const val EXTRA_ORDER_NO = "EXTRA_ORDER_NO"
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_scheme_detail
    }

    override fun initView() {
        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }
        tvSee3D = findViewById(R.id.tv_see_3d)
        convenientBanner = findViewById(R.id.convenientBanner)
        tvPrice = findViewById(R.id.tv_price)
        tvSum = findViewById(R.id.tv_sum)
        tvDuration = findViewById(R.id.tv_duration)
        tvName = findViewById(R.id.tv_name)
        tvSchemeDesc = findViewById(R.id.tv_scheme_desc)
        rvGoods = findViewById(R.id.rv_goods)
        tvOrderPrice = findViewById(R.id.tv_order_price)
        tvConfirm = findViewById(R.id.tv_confirm)
        // The list is vertical and not reversed; its adapter is only attached once a response
        // arrives.
        rvGoods.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
    }

    override fun initData() {
        orderNo = intent.getStringExtra(EXTRA_ORDER_NO)
        type = intent.getIntExtra("TYPE", 0)
        // With no usable order number, a toast is shown and no request is made, so every view
        // keeps its layout defaults.
        if (orderNo.isNullOrBlank()) {
            showToast("数据异常")
            return
        }
        val params = mutableMapOf<String, Any>()
        // The non-null assertion relies on the blank check above having returned early.
        params["orderNo"] = orderNo!!
        // The order number is the only request parameter; the result arrives in either onSuccess
        // or onError.
        HttpManager.doGet(AppConfig.Api.GET_SCHEME_DETAIL_BY_ORDER_NO, params, object : RxCallback(this, true) {
            override fun onSuccess(result: RxResult) {
                val data = result.getData(OrderSchemeVO::class.java)
                // tvPrice and tvSum pass their amounts through MoneyUtils.getMoney, while
                // tvOrderPrice embeds orderAmount unchanged inside an HTML font tag.
                tvPrice.text = "劲爆价格：${MoneyUtils.getMoney(data.schemeAmount)}元"
                tvSum.text = "共计：￥${MoneyUtils.getMoney(data.orderAmount)}元 "
                tvOrderPrice.text = Html.fromHtml("共计：<font color='#FF7D00'>￥${data.orderAmount}</font>")
                tvDuration.text ="标准工期：${data.estimatedCompletionDays}天"
                tvSchemeDesc.text = data.schemeDescription
                tvName.text = "方案名称：${data.schemeName}"
                // A new adapter is built for each successful response and replaces any earlier
                // one.
                val adapter = GoodsAdapter()
                adapter.setNewInstance(data.goodsList)
                rvGoods.adapter = adapter
                // When there are attachments, a copy of the response's list is used; otherwise
                // a new empty list is made, so the cover added below never goes into the
                // response's own list.
                val images =
                    if (!data.effectAttachmentList.isNullOrEmpty()) data.effectAttachmentList.toMutableList() else mutableListOf()
                // The cover is only a fallback: with two attachments the banner shows those two
                // pages and ignores the cover, but with no attachments and a non-empty cover URL
                // it shows a single cover page.
                if (images.isEmpty() && !data.effectCoverPic.isNullOrEmpty()) {
                    images.add(FileDTO("封面", 0L, data.effectCoverPic, 0))
                }
                convenientBanner.setPages(object : CBViewHolderCreator {
                    override fun createHolder(itemView: View?): Holder<*> {
                        return LocalImageHolderView(itemView)
                    }

                    override fun getLayoutId(): Int {
                        return R.layout.item_localimage
                    }
                }, images)
                    .setPageIndicator(
                        intArrayOf(
                            R.drawable.ic_page_indicator,
                            R.drawable.ic_page_indicator_focused
                        )
                    )
                    .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT)
                    .startTurning(5000)

                // When a renderUrl is present, tapping any banner page opens the render screen for
                // the whole scheme, and the tapped position is ignored. Without one, the listener
                // is cleared so taps do nothing, and the 3D label is hidden.
                if (!data.renderUrl.isNullOrBlank()) {
                    findViewById<View>(R.id.tv_see_3d)?.visibility = View.VISIBLE
                    convenientBanner.setOnItemClickListener { position ->
                        SchemeRenderActivity.launch(activity, data.schemeName,data.renderUrl)
                    }
                } else {
                    findViewById<View>(R.id.tv_see_3d)?.visibility = View.GONE
                    convenientBanner.setOnItemClickListener(null)
                }
                // This checks the list after the cover fallback, so the preview section is hidden
                // only when there are neither attachments nor a cover.
                findViewById<View>(R.id.layout_see_img).visibility =
                    if (images.isEmpty()) View.GONE else View.VISIBLE
                // The click builds the preview list from every banner image's URL in banner order
                // and opens it at index 0.
                findViewById<View>(R.id.tv_see_img).setOnClickListener {
                    if (images.isNotEmpty()) {
                        val effectList = arrayListOf<FilePreviewVO>()
                        images.forEach {
                            effectList.add(FilePreviewVO(it.fileUrl))
                        }
                        ImageListPreviewActivity.launch(activity, effectList, 0)
                    } else {
                        showToast("暂无效果图")
                    }
                }
                // Type 1 shows the bottom bar and the confirm button, which opens the order detail
                // screen for the same order number.
                if (type == 1) {
                    findViewById<View>(R.id.layout_bottom).visibility = View.VISIBLE
                    tvConfirm.visibility = View.VISIBLE
                    tvConfirm.setOnClickListener {
                        OrderDetailActivity.launch(activity, 0, orderNo!!)
                    }
                    tvSum.visibility = View.GONE
                } else {
                    findViewById<View>(R.id.layout_bottom).visibility = View.GONE
                    tvSum.visibility = View.VISIBLE
                }
            }

            // On a failure only the message is shown, and the views stay as they were.
            override fun onError(errorCode: Int, errorMsg: String) {
                showToast(errorMsg)
            }
        })
    }

    /**
     * Returning true opts this screen into the event delivery that onClose depends on.
     */
    override fun isRegisterEventBus(): Boolean {
        return true
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onClose(event: EventClose) {
        finish()
    }

    /**
     * Banner page holder: initView finds iv_image in the item_localimage layout, and updateUI
     * loads the page's fileUrl into it. Both non-null assertions mean that a page with null data,
     * or a layout without iv_image, throws.
     */
    class LocalImageHolderView(itemView: View?) : Holder<FileDTO>(itemView) {
        private var ivImage: ImageView? = null
        override fun initView(itemView: View?) {
            ivImage = itemView?.findViewById(R.id.iv_image)
        }

        override fun updateUI(data: FileDTO?) {
            ImageUtil.load(itemView.context, ivImage!!, data!!.fileUrl)
        }
    }
}
