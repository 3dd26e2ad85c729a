/*
 * Shows the detail screen for one excellent case, fetched by the id passed in the launching
 * intent. launch stores the id under the "ID" extra, and initData reads it back, closes the screen
 * when it is null or blank, and otherwise calls getData. The lateinit views are bound in initView
 * and must be bound before getData's success callback touches them, or Kotlin throws
 * UninitializedPropertyAccessException. That callback fills the cover, texts, price and a row of
 * after-decoration thumbnails. It also wires clicks that open image previews, the comparison
 * screen, the scheme detail screen and the appointment screen, all from the same returned data.
 */
package com.selmeria.fangxiuge.user

import android.content.Context
import android.content.Intent
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.selmeria.base.AppConfig
import com.selmeria.base.BaseActivity
import com.selmeria.base.http.HttpManager
import com.selmeria.base.http.RxResult
import com.selmeria.base.http.callback.RxCallback
import com.selmeria.base.util.ImageUtil
import com.selmeria.base.util.MoneyUtils
import com.selmeria.fangxiuge.ImageListPreviewActivity
import com.selmeria.fangxiuge.R
import com.selmeria.fangxiuge.entity.ExcellentCaseDTO
import com.selmeria.fangxiuge.entity.FilePreviewVO
import com.selmeria.fangxiuge.manager.EditSchemeDetailActivity
import com.selmeria.fangxiuge.util.CustomerService

class ExcellentSchemeDetailActivity : BaseActivity() {

    /**
     * Full class name, the tag of this screen's customer-service float.
     */
    val TAG = javaClass.name

    /**
     * Set only in initData, which returns before getData when the value is null or blank.
     */
    private var id: String? = null
    private lateinit var ivCover: ImageView
    private lateinit var tvSeeScheme: TextView
    private lateinit var tvName: TextView
    private lateinit var tvDay: TextView
    private lateinit var tvDesc: TextView
    private lateinit var tvSeeCompare: TextView
    private lateinit var layoutPhoto: LinearLayout
    private lateinit var tvOrderPrice: TextView
    private lateinit var tvConfirm: TextView

    companion object {
        /**
         * @param id 方案id
         */
        fun launch(context: Context, id: String) {
            val intent = Intent(context, ExcellentSchemeDetailActivity::class.java)
            // The key "ID" must match the one initData reads, or the screen closes at once.
            intent.putExtra("ID", id)
            context.startActivity(intent)
        }

    }

    override fun getContentViewId() = R.layout.activity_excellent_scheme_detail

    override fun initView() {
        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }
        ivCover = findViewById(R.id.iv_cover)
        tvSeeScheme = findViewById(R.id.tv_see_scheme)
        tvName = findViewById(R.id.tv_name)
        tvDay = findViewById(R.id.tv_scheme_day)
        tvDesc = findViewById(R.id.tv_desc)
        tvSeeCompare = findViewById(R.id.tv_see_compare)
        layoutPhoto = findViewById(R.id.ll_photo)
        tvOrderPrice = findViewById(R.id.tv_order_price)
        tvConfirm = findViewById(R.id.tv_confirm)
    }

    override fun initData() {

        id = intent.getStringExtra("ID")
        // Null, empty and whitespace-only ids all end here, so no request is sent.
        if (id.isNullOrBlank()) {
            showToast("数据异常")
            finish()
            return
        }

        getData()

    }

    override fun onResume() {
        super.onResume()
        // Shown on resume and hidden on pause, both keyed by this class name.
        CustomerService.showFloat(this, TAG)
    }

    override fun onPause() {
        super.onPause()
        CustomerService.hideFloat(TAG)
    }

    private fun getData() {
        val params = mutableMapOf<String, Any>()
        // The !! holds because getData is only reached after initData's blank check.
        params["caseId"] = id!!
        HttpManager.doGet(AppConfig.Api.GET_EXCELLENT_CASE_DETAIL, params, object : RxCallback(this, false) {
            override fun onSuccess(result: RxResult) {
                val data = result.getData(ExcellentCaseDTO::class.java)
                ImageUtil.load(activity, ivCover, data.coverPicUrl)
                // Tapping the cover previews a one-item list that starts at index 0.
                ivCover.setOnClickListener {
                    val list = ArrayList<FilePreviewVO>()
                    list.add(FilePreviewVO(data.coverPicUrl))
                    ImageListPreviewActivity.launch(activity, list, 0)
                }
                tvName.text = "当前案例：${data.excellentCaseName}"
                tvDay.text = "标准工期：${data.estimatedCompletionDays}天"
                tvDesc.text = data.schemeDescription
                tvSeeCompare.setOnClickListener {
                    ExcellentCompareActivity.launch(this@ExcellentSchemeDetailActivity, data)
                }
                // The price is wrapped in a font tag so only the amount, not the label, takes the
                // colour.
                tvOrderPrice.text = Html.fromHtml("案例总价：<font color='#FF7D00'>￥${MoneyUtils.getMoney(data.schemeAmount)}</font>")
                tvSeeScheme.setOnClickListener {
                    EditSchemeDetailActivity.launch(this@ExcellentSchemeDetailActivity, 2, data.schemeId)
                }


                // Each successful load starts from an empty row instead of appending to thumbnails
                // added earlier.
                layoutPhoto.removeAllViews()
                if (!data.afterDecorationPicUrls.isNullOrEmpty()) {
                    data.afterDecorationPicUrls.forEach { item ->
                        val view = getInflateView(activity, item)
                        view.setOnClickListener {
                            if (!data.afterDecorationPicUrls.isNullOrEmpty()) {
                                val list = ArrayList<FilePreviewVO>()
                                data.afterDecorationPicUrls?.forEach {
                                    list.add(FilePreviewVO(it))
                                }
                                // The start index comes from indexOf, which returns the first
                                // match. For urls [a, b, a], tapping the third thumbnail opens the
                                // preview at index 0.
                                ImageListPreviewActivity.launch(
                                    this@ExcellentSchemeDetailActivity,
                                    list, data.afterDecorationPicUrls.indexOf(item)
                                )
                            }
                        }
                        layoutPhoto.addView(view)
                    }
                }
                // Passes the literal 1 together with the case's scheme id and repair area ids.
                tvConfirm.setOnClickListener {
                    AppointmentActivity.launch(
                        this@ExcellentSchemeDetailActivity,
                        1,
                        data.schemeId,
                        data.repairAreaIdList
                    )
                }
            }

            // On failure only the message is shown, so the views keep their layout defaults and
            // none of the data-driven clicks are wired.
            override fun onError(errorCode: Int, errorMsg: String?) {
                showToast(errorMsg)
            }

        })
    }


    private fun getInflateView(context: Context, url: String): View {
        // With a null parent the root's layout attributes are ignored, so addView gives the item
        // the LinearLayout's default params.
        val view = LayoutInflater.from(context).inflate(R.layout.item_image, null)
        view.apply {
            val ivImage = findViewById<ImageView>(R.id.iv_image)
            // Loads the image with rounded corners of radius 4 and shows the no-image mipmap as
            // the placeholder.
            ImageUtil.loadRound(context, ivImage, url, R.mipmap.icon_no_img, 4)
        }
        return view
    }

}
