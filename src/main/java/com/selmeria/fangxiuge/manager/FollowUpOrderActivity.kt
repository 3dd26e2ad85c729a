/*
 * Loads one work order by its number, shows its details, and lets a manager attach and edit a
 * scheme (goods, one discount, completion days, chosen rendering) before saving it as a draft or
 * sending it. initData fetches the order detail, fills the text views, reads the edit permissions
 * and calls inflateScheme. inflateScheme rebuilds every scheme view and listener from the current
 * scheme. It runs again when onChooseScheme receives a new scheme and when onActivityResult
 * returns from goods editing or render selection. The shared scheme object is changed in place by
 * the adapter, the add dialog and those results, and renderAmount recomputes its order amount each
 * time. doCommit checks the input and builds the request, and doCommitAction posts it and may
 * repeat it with an override flag.
 */
package com.selmeria.fangxiuge.manager

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bigkoo.convenientbanner.ConvenientBanner
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator
import com.selmeria.base.AppConfig
import com.selmeria.base.BaseActivity
import com.selmeria.base.entity.LoginInfoUtil
import com.selmeria.base.http.HttpManager
import com.selmeria.base.http.RxResult
import com.selmeria.base.http.callback.RxCallback
import com.selmeria.base.util.MoneyUtils
import com.selmeria.base.widget.NIOSDialog
import com.selmeria.fangxiuge.ImageListPreviewActivity
import com.selmeria.fangxiuge.R
import com.selmeria.fangxiuge.SchemeRenderActivity
import com.selmeria.fangxiuge.entity.FileDTO
import com.selmeria.fangxiuge.entity.FilePreviewVO
import com.selmeria.fangxiuge.entity.OrderSchemeVO
import com.selmeria.fangxiuge.entity.RenderingImageDTO
import com.selmeria.fangxiuge.entity.SchemeGoodsDTO
import com.selmeria.fangxiuge.entity.UserOrderDetailVO
import com.selmeria.fangxiuge.entity.WorkOrderFollowVO
import com.selmeria.fangxiuge.event.EventChooseScheme
import com.selmeria.fangxiuge.manager.adapter.EditGoodsAdapter
import com.selmeria.fangxiuge.user.SchemeDetailActivity
import com.selmeria.fangxiuge.widget.AddGoodDialog

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class FollowUpOrderActivity : BaseActivity() {


    companion object {
        @JvmStatic
        fun launch(context: Context, orderNo: String) {
            val intent = Intent(context, FollowUpOrderActivity::class.java)
            intent.putExtra("DATA", orderNo)
            context.startActivity(intent)
        }

        /**
         * Request code for the goods editor; onActivityResult matches it to merge the edited goods
         * back into the scheme.
         */
        const val REQUEST_CODE = 10011
        /**
         * Request code for the rendering picker; onActivityResult matches it to store the chosen
         * panorama.
         */
        const val REQUEST_SELECT_RENDER_CODE = 10012
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_follow_up_order
    }

    lateinit var tvTime: TextView
    lateinit var tvRepair: TextView
    lateinit var tvRepairDesc: TextView
    lateinit var tvAddress: TextView
    lateinit var tvPhone: TextView
    private lateinit var tvSchemeName: TextView
    private lateinit var etRemark: EditText
    lateinit var tvChoose: TextView
    lateinit var tvOrderAmount: TextView
    private lateinit var tvSee3D: TextView
    lateinit var tvTempSave: TextView
    lateinit var tvConfirm: TextView


    private lateinit var etCompleteDay: EditText

    /**
     * Read from the order detail before the first inflateScheme; it decides whether the goods edit
     * button is shown.
     */
    var allowEdit = false
    /**
     * Shows the add-goods button, but only while the list holds no discount entry (expenseType 2).
     */
    var allowEditDiscount = false
    var orderNo: String? = null
    /**
     * Null until the detail loads or an event supplies one; otherwise the same object is mutated
     * by every edit and is sent whole as schemeInfo.
     */
    var scheme: OrderSchemeVO? = null

    override fun initView() {

        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }
        tvTime = findViewById(R.id.tv_time)
        tvRepair = findViewById(R.id.tv_repair_target)
        tvRepairDesc = findViewById(R.id.tv_repair_desc)
        tvAddress = findViewById(R.id.tv_address)
        tvPhone = findViewById(R.id.tv_phone)
        etRemark = findViewById(R.id.et_remark)
        tvSchemeName = findViewById(R.id.tv_scheme_name)
        tvChoose = findViewById(R.id.tv_choose)
        tvOrderAmount = findViewById(R.id.tv_order_amount)
        etCompleteDay = findViewById(R.id.et_complete_day)
        tvSee3D = findViewById(R.id.tv_see_3d)

        // Captured by the focus listener to remember the value from before focusing. Example: the
        // field shows "15"; on focus day = "15" and the field clears; leaving it blank restores
        // "15", while typing "20" keeps 20.
        var day: String = ""
        etCompleteDay.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                day = etCompleteDay.text.toString()
                etCompleteDay.setText("")
                // The field was just cleared, so this puts the cursor at position 0.
                etCompleteDay.setSelection(etCompleteDay.text.length)
                return@setOnFocusChangeListener
            } else {
                if (etCompleteDay.text.toString().isNotBlank()) return@setOnFocusChangeListener
                etCompleteDay.setText(day)
            }

        }

        tvTempSave = findViewById(R.id.tv_temp_save)
        tvConfirm = findViewById(R.id.tv_confirm)


    }

    /**
     * The choose, confirm and draft buttons get listeners only inside onSuccess, so this code
     * leaves them inactive until the detail has loaded, and for good if the request fails.
     */
    override fun initData() {
        orderNo = intent.getStringExtra("DATA")
        val params = mutableMapOf<String, Any?>()
        params["orderNo"] = orderNo!!
        params["userType"] = LoginInfoUtil.getUserRole()
        HttpManager.doGet(AppConfig.Api.GET_ORDER_DETAIL, params,
            object : RxCallback(this@FollowUpOrderActivity, false) {
                override fun onSuccess(result: RxResult) {
                    val detail = result.getData(UserOrderDetailVO::class.java)
                    tvRepair.text = "修缮区域：${detail.userOrderVO.repairString}"
                    tvTime.text = "预约时间：${detail.userOrderVO.reservedTime}"
                    tvAddress.text = "联系地址：${detail.userOrderVO.address}"
                    tvPhone.text = "联系电话：${detail.userOrderVO.phone}"
                    tvRepairDesc.text = "修缮内容：${detail.userOrderVO.repairProblem ?: ""}"


                    // Set before inflateScheme, which reads both flags to decide button
                    // visibility.
                    allowEdit = detail.mgrEditDTO.allowEdit
                    allowEditDiscount = detail.mgrEditDTO.allowEditDiscount

                    scheme = detail.schemeVO
                    inflateScheme(scheme)
                    // A scheme picked elsewhere reaches this screen through onChooseScheme rather
                    // than an activity result.
                    tvChoose.setOnClickListener {
                        SchemeLibActivity.launch(activity, orderNo!!)
                    }

                    // Sending asks for confirmation first and calls doCommit(false); the draft
                    // button below calls doCommit(true) directly.
                    tvConfirm.setOnClickListener {
                        NIOSDialog.Builder(activity).setMessage("方案是否已编辑完成，立即发送给用户？")
                            .setPositiveButton("确定") { dialog, _ ->
                                dialog.dismiss()
                                doCommit(false)
                            }.setNegativeButton("取消") { dialog, _ ->
                                dialog.dismiss()
                            }.create().show()
                    }

                    tvTempSave.setOnClickListener {
                        doCommit(true)
                    }
                }

                override fun onError(errorCode: Int, errorMsg: String?) {
                    showToast(errorMsg)
                }
            })
    }


    /**
     * Checks run in order: a scheme must exist, then the completion days must parse as an Int.
     * Only then is the request built, so a failed check sends nothing.
     */
    fun doCommit(hasCache: Boolean) {
        if (scheme == null) {
            showToast("请选择方案")
            return
        }

        // toInt throws on "", "7.5", letters or values beyond Int range, and each of these turns
        // into null. "-3" parses and passes the check.
        val completeDay = try {
            etCompleteDay.text.toString().toInt()
        } catch (e: Exception) {
            e.printStackTrace()
            null

        }

        if (completeDay == null) {
            showToast("请选择完成时间")
            return
        }
        val remark = etRemark.text.toString()

        // Makes sure the server receives a list and not null.
        if (scheme!!.goodsList == null) {
            scheme!!.goodsList = arrayListOf()
        }

        scheme?.let {
            // Copies schemeId into id, so origSchemeId below carries the scheme id.
            it.id = it.schemeId
        }

        val params = mutableMapOf<String, Any?>()
        params["hasCache"] = hasCache
        params["orderNo"] = orderNo!!
        params["remark"] = remark
        // Not recomputed here; it is the total last stored by inflateScheme, the adapter callbacks
        // or the add dialog.
        params["orderAmount"] = scheme!!.orderAmount
        params["schemeInfo"] = scheme!!
        params["origSchemeId"] = scheme!!.id ?: ""
        params["estimatedCompletionDays"] = completeDay
        doCommitAction(params)
    }

    /**
     * On a stash conflict the same map gets hasOverride = true and is posted again. hasCache is
     * still in the map, so the retry ends in the same draft or send branch.
     */
    fun doCommitAction(params: MutableMap<String, Any?>) {
        HttpManager.doPostJson(AppConfig.Api.POST_FOLLOW_UP_ORDER, params,
            object : RxCallback(this@FollowUpOrderActivity, false) {
                override fun onSuccess(result: RxResult?) {
                    val data: WorkOrderFollowVO? = result?.getData(WorkOrderFollowVO::class.java)

                    if (data != null && data.hasStash) {
                        NIOSDialog.Builder(activity).setMessage("其他端已有暂存方案，是否继续？")
                            .setPositiveButton("确定") { dialog, _ ->
                                params["hasOverride"] = true
                                doCommitAction(params)
                                dialog.dismiss()
                            }.setNegativeButton("取消") { dialog, _ ->
                                dialog.dismiss()
                            }.create().show()

                        return
                    }

                    // A draft keeps the screen open for more edits, while a sent scheme closes it.
                    if (params["hasCache"] == true) {
                        showToast("暂存成功")
                    } else {
                        showToast("提交成功")
                        finish()
                    }

                }


                override fun onError(errorCode: Int, errorMsg: String?) {
                    showToast(errorMsg)
                }
            })
    }


    /**
     * Delivered on the main thread because inflateScheme touches views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChooseScheme(event: EventChooseScheme) {
        // Replaces the whole scheme. Goods edits, amounts and render choices made on the previous
        // one are dropped.
        scheme = OrderSchemeVO(event.data)
        scheme?.let {
            inflateScheme(scheme)
        }
    }

    /**
     * With a null scheme, resets the labels and hides the scheme section. Otherwise it rebuilds
     * every scheme view and listener, and it is safe to call again after each change because each
     * call replaces the listeners.
     */
    fun inflateScheme(scheme: OrderSchemeVO?) {

        if (scheme == null) {
            tvSchemeName.setText("")
            tvChoose.text = "选择方案"
            findViewById<View>(R.id.layout_base).visibility = View.GONE
            return
        }

        // Each re-inflate, including after goods edits, overwrites typed days with the scheme's
        // stored value, since typed days are only read in doCommit and never written back.
        etCompleteDay.setText(scheme.estimatedCompletionDays.toString())
        if (scheme.schemeType == 0) {
            etCompleteDay.isEnabled = true
        } else {
            etCompleteDay.isEnabled = true
        }

        tvSchemeName.text = scheme.schemeName
        tvChoose.text = "修改"
        findViewById<View>(R.id.layout_base).visibility = View.VISIBLE

        //banner
        val banner = findViewById<ConvenientBanner<FileDTO>>(R.id.iv_cover)

        // Prefers the attachment list, then a single cover entry, else an empty list. Example: no
        // attachments and a cover URL gives one page; neither gives zero pages.
        val bannerFiles = if (scheme.effectAttachmentList.isNullOrEmpty()) {
            mutableListOf<FileDTO>().apply {
                if (!scheme.effectCoverPic.isNullOrEmpty()) {
                    this.add(FileDTO("封面", 0L, scheme.effectCoverPic ?: "", 0))
                }
            }
        } else {
            scheme.effectAttachmentList
        }

        // Reuses the image holder from SchemeDetailActivity; startTurning(5000) flips pages every
        // five seconds.
        banner.setPages(object : CBViewHolderCreator {
            override fun createHolder(itemView: View): SchemeDetailActivity.LocalImageHolderView {
                return SchemeDetailActivity.LocalImageHolderView(itemView)
            }

            override fun getLayoutId(): Int {
                return R.layout.item_localimage
            }
        }, bannerFiles

        ).setPageIndicator(
            intArrayOf(
                R.drawable.ic_page_indicator,
                R.drawable.ic_page_indicator_focused
            )
        ).setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT)
            .startTurning(5000)

        // renderUrl controls both the 3D label and banner taps. Any page opens the render for the
        // scheme's renderUrl.
        if (scheme.renderUrl.isNullOrBlank()) {
            banner.setOnItemClickListener(null)
            findViewById<View>(R.id.tv_see_3d)?.visibility = View.GONE
        } else {
            findViewById<View>(R.id.tv_see_3d)?.visibility = View.VISIBLE
            banner.setOnItemClickListener {
                SchemeRenderActivity.launch(
                    this,
                    scheme.schemeName,
                    scheme.renderUrl
                )
            }
        }



        //效果图
        findViewById<View>(R.id.layout_see_img).visibility =
            if (bannerFiles.isNullOrEmpty()) View.GONE else View.VISIBLE
        // Opens every banner image in the previewer, starting at the first one.
        findViewById<View>(R.id.tv_see_img).setOnClickListener {
            if (bannerFiles.isNotEmpty()) {
                val previews = arrayListOf<FilePreviewVO>()
                bannerFiles.forEach {
                    previews.add(FilePreviewVO(it.fileUrl))
                }
                ImageListPreviewActivity.launch(this, previews, 0)
            } else {
                showToast("暂无效果图")
            }
        }

        //设置3D
        findViewById<TextView>(R.id.tv_set_3d).setOnClickListener {
            // Marks which rendering the picker should preselect. With none chosen, entry 0 is
            // marked and the other entries keep their flags. Otherwise only entries with a
            // matching panoLink are marked; of three, with the second matching, only the second is
            // selected.
            if (scheme.renderingImageDTOList.isNullOrEmpty()) {
                showToast("暂无可选选项")
                return@setOnClickListener
            }
            if (scheme.renderingImageDTO == null) {
                scheme.renderingImageDTOList[0].selected = true
            } else {
                scheme.renderingImageDTOList.forEach {
                    it.selected = it.panoLink == scheme.renderingImageDTO?.panoLink
                }
            }
            MSelectImagePreviewActivity.launch(
                this,
                scheme.renderingImageDTOList,
                REQUEST_SELECT_RENDER_CODE
            )
        }

        findViewById<TextView>(R.id.tv_scheme_name_1).text = "方案名称：" + scheme.schemeName
        findViewById<TextView>(R.id.tv_scheme_desc).text = scheme.schemeDescription
        val rvGoods = findViewById<RecyclerView>(R.id.rv_goods)
        // schemeAmount and orderAmount (below) get the same total here; later goods changes update
        // only orderAmount.
        scheme.schemeAmount = renderAmount(scheme.goodsList ?: arrayListOf())
        rvGoods.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        // Both callbacks recompute the total from scheme.goodsList, which is the same list the
        // adapter edits.
        val goodsAdapter = EditGoodsAdapter(object : EditGoodsAdapter.ChangeCallBack {
            override fun onChange() {
                val orderAmount = renderAmount(scheme.goodsList ?: arrayListOf())
                scheme.orderAmount = orderAmount
                tvOrderAmount.text =
                    "订单金额：￥${MoneyUtils.getMoney(orderAmount)}元"
            }

            override fun onDelete(item: SchemeGoodsDTO) {
                val orderAmount = renderAmount(scheme.goodsList ?: arrayListOf())
                scheme.orderAmount = orderAmount
                tvOrderAmount.text =
                    "订单金额：￥${MoneyUtils.getMoney(orderAmount)}元"
                // After a delete, the add button comes back only when no discount remains and
                // discounts may be edited.
                if (isHasSale(scheme.goodsList ?: arrayListOf())) {
                    findViewById<View>(R.id.tv_add_good).visibility = View.GONE
                } else {
                    if (allowEditDiscount) {
                        findViewById<View>(R.id.tv_add_good).visibility = View.VISIBLE
                    }
                }
            }
        })
        // A missing list is stored first, so the adapter shows the list that later adds go to.
        if (scheme.goodsList == null) scheme.goodsList = arrayListOf()
        goodsAdapter.setNewInstance(scheme.goodsList)
        rvGoods.adapter = goodsAdapter

        scheme.orderAmount = renderAmount(scheme.goodsList ?: arrayListOf())
        tvOrderAmount.text =
            "订单金额：￥${MoneyUtils.getMoney(scheme.orderAmount)}元"

        findViewById<View>(R.id.tv_edit).visibility = if (allowEdit) View.VISIBLE else View.GONE
        // Only non-discount goods go to the editor, and onActivityResult appends the current
        // discounts back. Example: [A, B, D] sends [A, B]; a returned [A, C] becomes [A, C, D].
        findViewById<View>(R.id.tv_edit).setOnClickListener {
            val list = arrayListOf<SchemeGoodsDTO>()
            if (!scheme.goodsList.isNullOrEmpty()) {
                scheme.goodsList!!.forEach {
                    if (it.expenseType != 2) {
                        list.add(it)
                    }
                }
            }
            GoodEditActivity.launch(this, REQUEST_CODE, list)
        }


        // Shown while the scheme is flagged as changed. The button below posts hasDel = true, and
        // only on success clears the flag and hides the notice.
        findViewById<View>(R.id.layout_caution).visibility =
            if (scheme.hasChange) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.tv_i_has_see).setOnClickListener {
            val params = mutableMapOf<String, Any?>()
            params["schemeId"] = scheme.schemeId
            params["hasDel"] = true
            HttpManager.doPostJson(
                AppConfig.Api.POST_DEL_SCHEME_TAG, params,
                object : RxCallback(this@FollowUpOrderActivity, true) {
                    override fun onSuccess(result: RxResult?) {
                        scheme.hasChange = false
                        findViewById<View>(R.id.layout_caution).visibility = View.GONE
                    }

                    override fun onError(errorCode: Int, errorMsg: String?) {
                        showToast(errorMsg)
                    }
                }
            )

        }

        // Visible only when discount editing is allowed and the list has no discount yet.
        findViewById<View>(R.id.tv_add_good).visibility =
            if (allowEditDiscount && !isHasSale(scheme.goodsList ?: arrayListOf())) View.VISIBLE else View.GONE
        findViewById<View>(R.id.tv_add_good)
            .setOnClickListener {
                // At most one discount entry (expenseType 2) may exist, while ordinary goods have
                // no limit here. The confirm callback checks again for the case where the list
                // changed while the dialog was open.
                if (isHasSale(scheme.goodsList ?: arrayListOf())) {
                    showToast("只能添加一条优惠信息")
                    return@setOnClickListener
                }

                AddGoodDialog.createDialog(this, object : AddGoodDialog.OnConfirmListener {
                    override fun confirmData(goods: SchemeGoodsDTO) {
                        if (goods.expenseType == 2) {
                            if (isHasSale(scheme.goodsList ?: arrayListOf())) {
                                showToast("只能添加一条优惠信息")
                                return
                            }
                        }

                        // goodsList is the adapter's list, set when the scheme was inflated.
                        val list = scheme.goodsList ?: arrayListOf()
                        list.add(goods)
                        scheme.goodsList = list

                        // The appended item is already in the adapter's list, so a refresh is
                        // enough to show it.
                        goodsAdapter.notifyDataSetChanged()

                        if (isHasSale(scheme.goodsList ?: arrayListOf()))
                            findViewById<View>(R.id.tv_add_good).visibility =
                                View.GONE


                        // Recomputed after the visibility check so the total includes the new
                        // entry.
                        scheme.orderAmount = renderAmount(scheme.goodsList ?: arrayListOf())
                        tvOrderAmount.text =
                            "订单金额：￥${MoneyUtils.getMoney(scheme.orderAmount)}元"


                    }
                }, false)
            }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A cancelled editor or missing data leaves the scheme untouched.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE && data != null) {
            val editedGoods: ArrayList<SchemeGoodsDTO> =
                data.getParcelableArrayListExtra("DATA") ?: arrayListOf()

            val discounts: ArrayList<SchemeGoodsDTO> = arrayListOf()
            if (!scheme?.goodsList.isNullOrEmpty()) {
                scheme?.goodsList!!.forEach {
                    if (it.expenseType == 2) {
                        discounts.add(it)
                    }
                }
            }

            editedGoods.addAll(discounts)

            // Puts in a new list object, so the inflateScheme call below gives a new adapter this
            // list.
            scheme?.goodsList = editedGoods

            //刷新
            inflateScheme(scheme)
        }

        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_SELECT_RENDER_CODE && data != null) {
            // Storing panoLink as renderUrl makes the banner tap and the 3D label follow the new
            // choice after re-inflation.
            data.getParcelableExtra<RenderingImageDTO>("DATA")?.let {
                scheme?.renderUrl = it.panoLink
                scheme?.renderingImageDTO = it
                inflateScheme(scheme)
            }
        }

    }

    /**
     * True as soon as any entry has expenseType 2; an empty list gives false.
     */
    private fun isHasSale(addGoodList: List<SchemeGoodsDTO>): Boolean {
        addGoodList.forEach {
            if (it.expenseType == 2) {
                return true
            }
        }
        return false
    }

    /**
     * Discounts subtract their price once and ignore number, while other goods add price × number.
     * Example: 100×2, 50×1 and a 30 discount gives 200 + 50 − 30 = 220. An empty list gives 0.0.
     */
    private fun renderAmount(addGoodList: ArrayList<SchemeGoodsDTO>): Double {
        var amount = 0.00
        addGoodList.forEach {
            if (it.expenseType == 2) {
                amount = amount.minus(it.price)
            } else {
                amount = amount.plus(it.price.times(it.number))
            }
        }

        return amount
    }

    override fun isRegisterEventBus(): Boolean {
        return true
    }

}
