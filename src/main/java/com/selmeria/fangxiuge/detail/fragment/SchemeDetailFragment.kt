/*
 * Loads one order's scheme details and shows them with action buttons that depend on the user's
 * role. newInstance puts the order number into the arguments, initView caches the views, and every
 * onResume calls getData. getData requests the order detail with that number and the current role.
 * Its success callback fills the banner, the 3D and preview links, the description and the goods
 * list, then sets up the buttons for the role. Each load builds new click listeners that capture
 * that response, so a reload replaces them.
 */
package com.selmeria.fangxiuge.detail.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bigkoo.convenientbanner.ConvenientBanner
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator
import com.bigkoo.convenientbanner.holder.Holder
import com.selmeria.base.AppConfig
import com.selmeria.base.BaseFragment
import com.selmeria.base.entity.LoginInfoUtil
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
import com.selmeria.fangxiuge.entity.UserOrderDetailVO
import com.selmeria.fangxiuge.manager.FollowUpOrderActivity
import com.selmeria.fangxiuge.user.OrderDetailActivity
import com.selmeria.fangxiuge.user.OrderPayActivity
import com.selmeria.fangxiuge.user.adapter.GoodsAdapter

class SchemeDetailFragment : BaseFragment() {
    /**
     * Reads the arguments on every access, so it throws if the fragment was created without
     * arguments or without this key.
     */
    val orderNo: String get() = requireArguments().getString(ORDER_NO)!!

    companion object {
        private const val ORDER_NO = "ORDER_NO"

        @JvmStatic
        fun newInstance(orderNo: String): Fragment {
            val fragment = SchemeDetailFragment()
            val bundle = Bundle()
            bundle.putString(ORDER_NO, orderNo)
            fragment.arguments = bundle
            return fragment
        }
    }


    /**
     * Pages are FileDTO entries, drawn by LocalImageHolderView through the creator given in
     * getData.
     */
    private lateinit var convenientBanner: ConvenientBanner<FileDTO>
    private lateinit var tvSchemeName: TextView
    private lateinit var tvSchemeDay: TextView
    private lateinit var tvSchemeDesc: TextView
    private lateinit var tvSchemeAmount: TextView
    private lateinit var tvSeeMore: TextView
    private lateinit var rvGoods: RecyclerView

    /**
     * Only role 2 and role 1 set these buttons, and the text, colours, listener and visibility are
     * reapplied on every load.
     */
    private lateinit var tvCommit : TextView
    private lateinit var tvPay : TextView

    override fun getLayoutId(): Int {
        return R.layout.fragment_scheme_detail
    }

    /**
     * Only looks up and stores views; nothing is filled until getData's response arrives.
     */
    override fun initView(v: View) {

        convenientBanner = v.findViewById(R.id.iv_cover)
        tvSchemeName = v.findViewById(R.id.tv_scheme_name)
        tvSchemeDay = v.findViewById(R.id.tv_scheme_day)
        tvSchemeDesc = v.findViewById(R.id.tv_scheme_desc)
        tvSchemeAmount = v.findViewById(R.id.tv_order_amount)
        tvSeeMore = v.findViewById(R.id.tv_see_more)
        rvGoods = v.findViewById(R.id.rv_goods)
        tvCommit = v.findViewById(R.id.tv_commit)
        tvPay = v.findViewById(R.id.tv_pay)
    }

    /**
     * Reloading on each resume refreshes the buttons after returning from the follow-up, order or
     * pay screens these buttons open.
     */
    override fun onResume() {
        super.onResume()
        getData()
    }

    private fun getData() {
        // LinkedHashMap keeps the parameters in insertion order: orderNo, then userType.
        val params: MutableMap<String, Any> = LinkedHashMap()
        params["orderNo"] = orderNo
        // The role is read again in the callback to choose which buttons to set up.
        params["userType"] =  LoginInfoUtil.getUserRole()
        HttpManager.doGet(AppConfig.Api.GET_ORDER_DETAIL, params, object : RxCallback(context, false) {
            override fun onSuccess(result: RxResult) {
                val data = result.getData(UserOrderDetailVO::class.java)
                // Views are looked up through the nullable view, and colours through the views' own
                // context, so a response that arrives after the view is destroyed doesn't crash.
                if(data.schemeVO == null){
                    // The empty layout replaces the scheme section, but the role buttons below are
                    // still configured.
                    view?.findViewById<View>(R.id.layout_empty)?.visibility = View.VISIBLE
                    view?.findViewById<View>(R.id.layout_scheme)?.visibility = View.GONE
                } else {
                    view?.findViewById<View>(R.id.layout_empty)?.visibility = View.GONE
                    view?.findViewById<View>(R.id.layout_scheme)?.visibility = View.VISIBLE
                    // 轮播图
                    val bannerFiles :MutableList<FileDTO> = if(!data.schemeVO.effectAttachmentList.isNullOrEmpty()){
                        // Copies the attachments into a new list, which becomes the banner pages
                        // and the preview images.
                        data.schemeVO.effectAttachmentList!!.toMutableList()
                    } else {
                        // With no attachments, the banner falls back to a single cover entry. If
                        // the cover is also empty, bannerFiles is empty: the preview area is hidden
                        // and the preview click only shows a toast.
                        val coverOnly = mutableListOf<FileDTO>()
                        if(!data.schemeVO.effectCoverPic.isNullOrEmpty()){
                            // The null fallback only satisfies the type, because the check above
                            // already rejects a null or empty cover.
                            coverOnly.add(FileDTO("封面",0L, data.schemeVO.effectCoverPic ?: "",0))
                        }
                        coverOnly
                    }
                    // Each load hands the banner a fresh page list, puts the indicator on the
                    // right and turns pages every 5000 ms.
                    convenientBanner
                        .setPages(
                            object : CBViewHolderCreator {
                                // Creates one holder per page, inflated from item_localimage.
                                override fun createHolder(itemView: View): LocalImageHolderView {
                                    return LocalImageHolderView(itemView)
                                }

                                override fun getLayoutId(): Int {
                                    return R.layout.item_localimage
                                }
                            }, bannerFiles
                        ) //设置指示器的方向
                        .setPageIndicator(
                            intArrayOf(
                                R.drawable.ic_page_indicator,
                                R.drawable.ic_page_indicator_focused
                            )
                        )
                        .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT)
                        .startTurning(5000)

                    // 3d效果图
                    if(!data.schemeVO.renderUrl.isNullOrBlank()){
                        view?.findViewById<View>(R.id.tv_see_3d)?.visibility = View.VISIBLE
                        // Any page click opens the render screen with the scheme's name and render
                        // URL.
                        convenientBanner.setOnItemClickListener {
                            SchemeRenderActivity.launch(requireContext(),data.schemeVO.schemeName,data.schemeVO.renderUrl)
                        }
                    }else{
                        view?.findViewById<View>(R.id.tv_see_3d)?.visibility = View.GONE
                        // Clearing the listener stops a click from a previous load with a render
                        // URL from still opening it.
                        convenientBanner.setOnItemClickListener(null)
                    }

                    // 效果图
                    view?.findViewById<View>(R.id.layout_see_img)?.visibility = if(bannerFiles.isNullOrEmpty() ) View.GONE else View.VISIBLE
                    // The click captures this load's bannerFiles, so a later reload replaces it along
                    // with the listener.
                    view?.findViewById<View>(R.id.tv_scheme_see)?.setOnClickListener {
                        if(bannerFiles.isNotEmpty()){
                            val previews = ArrayList<FilePreviewVO>()
                            // Each banner file's URL becomes one preview entry, in banner order.
                            bannerFiles.forEach {
                                previews.add(FilePreviewVO(it.fileUrl))
                            }
                            // Index 0 opens the preview on the first image.
                            ImageListPreviewActivity.launch(activity, previews, 0)
                        }else{
                            showToast("暂无效果图")
                        }
                    }

                    // 方案介绍
                    tvSchemeName.text = data.schemeVO.schemeName
                    tvSchemeDesc.text = data.schemeVO.schemeDescription
                    // A value of 30 is shown as "30天".
                    tvSchemeDay.text = "${data.schemeVO.estimatedCompletionDays}天"
                    tvSchemeAmount.text = "共计：￥${MoneyUtils.getMoney(data.schemeVO.orderAmount)}元"
                    // A new layout manager and adapter are set on every load, replacing the
                    // previous list.
                    rvGoods.layoutManager = LinearLayoutManager(this@SchemeDetailFragment.context,RecyclerView.VERTICAL,false)
                    // Local to this load and captured by the see-more click: true means only the
                    // first five goods are shown.
                    var hide = true
                    val goodsAdapter = GoodsAdapter()
                    rvGoods.adapter = goodsAdapter
                    // With 8 goods the list first shows 5 and the toggle switches between 5 and 8.
                    // With exactly 5 goods, no toggle appears and all of them are shown.
                    if(data.schemeVO.goodsList != null && data.schemeVO.goodsList!!.size > 5){
                        tvSeeMore.visibility = View.VISIBLE
                        // The arrow is reset along with the collapsed list.
                        tvSeeMore.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.icon_arrow_down_img, 0)
                        // subList(0, 5) is a view over the first five entries of the response's
                        // list.
                        goodsAdapter.setNewInstance(data.schemeVO.goodsList!!.subList(0,5))
                        tvSeeMore.setOnClickListener {
                            if(hide){
                                hide = false
                                // setCompoundDrawables needs explicit bounds, unlike the
                                // WithIntrinsicBounds call used for the initial arrow, so the
                                // intrinsic size is set first.
                                val drawable = resources.getDrawable(R.mipmap.icon_arrow_up)
                                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight())
                                tvSeeMore.setCompoundDrawables(null, null, drawable, null)
                                goodsAdapter.setNewInstance(data.schemeVO.goodsList!!)
                            }else{
                                hide = true
                                val drawable = resources.getDrawable(R.mipmap.icon_arrow_down_img)
                                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight())
                                tvSeeMore.setCompoundDrawables(null, null, drawable, null)
                                goodsAdapter.setNewInstance(data.schemeVO.goodsList!!.subList(0,5))
                            }
                        }
                    }else{
                        tvSeeMore.visibility = View.GONE
                        // With five or fewer goods, or none, the list is passed as it is and the
                        // toggle stays hidden.
                        goodsAdapter.setNewInstance(data.schemeVO.goodsList)
                    }
                }

                // Role 2 sets only the follow-up button, and role 1 sets the order and pay
                // buttons. Any other role changes neither button.
                when(LoginInfoUtil.getUserRole()){
                    // 工单跟进
                    2 -> {
                        // A missing work order makes the value null, and the null is not in the
                        // range, so the button is hidden. Status 1 or 2 shows it.
                        if (data.workOrderVO?.workOrderStatus in 1..2) {
                            tvCommit.text = "去跟进"
                            tvCommit.setTextColor(tvCommit.context.getColor(com.selmeria.base.R.color.color_4d7bf6))
                            tvCommit.setBackgroundResource(R.drawable.back_round_4d7bf6_e8f3ff_corner_4)
                            tvCommit.setOnClickListener {
                                // Opens the follow-up screen for the same order number.
                                FollowUpOrderActivity.launch(it.context,orderNo)
                            }
                            tvCommit.visibility = View.VISIBLE
                        }else{
                            tvCommit.visibility = View.GONE
                        }
                    }

                    // 用户
                    1 ->{
                        // 立即下单
                        if(data.userOrderVO.userOrderDetailStatus == 3){
                            // Only detail status 3 shows the order button.
                            tvCommit.text = "立即下单"
                            tvCommit.setTextColor(tvCommit.context.getColor(com.selmeria.base.R.color.white))
                            tvCommit.setBackgroundResource(R.drawable.back_round_4d7bf6)
                            tvCommit.setOnClickListener {
                                // Opens the order detail screen for this order with 0 as its
                                // second argument.
                                OrderDetailActivity.launch(activity,0,orderNo)
                            }
                            tvCommit.visibility = View.VISIBLE
                        }else{
                            tvCommit.visibility = View.GONE
                        }

                        // 支付订金
                        if(data.userOrderVO.userOrderStatus == 2 && data.payDetailVO.paidAmount < data.payDetailVO.depositAmount){
                            // Shown only while the order status is 2 and less than the deposit has
                            // been paid. For example, paid 0 against a deposit of 500 shows the
                            // button, and paid 500 hides it.
                            tvPay.visibility = View.VISIBLE
                            tvPay.setTextColor(tvPay.context.getColor(com.selmeria.base.R.color.white))
                            tvPay.setBackgroundResource(R.drawable.back_round_4d7bf6)
                            tvPay.setOnClickListener {
                                // Opens the pay screen for this order.
                                OrderPayActivity.launch(activity,orderNo)
                            }
                        } else{
                            tvPay.visibility = View.GONE
                        }

                    }

                }
            }

            override fun onError(errorCode: Int, errorMsg: String) {
                // A failed request only shows the message; the views keep whatever the previous
                // load set.
                showToast(errorMsg)
            }
        })
    }

    /**
     * One holder per banner page; ConvenientBanner calls initView to bind the image view and
     * updateUI to load a page's file.
     */
    class LocalImageHolderView(itemView: View) : Holder<FileDTO>(itemView) {

        private var ivImage: ImageView? = null

        override fun initView(itemView: View?) {
            // Looks for iv_image in the item_localimage layout given by the creator.
            ivImage = itemView?.findViewById(R.id.iv_image)
        }

        override fun updateUI(data: FileDTO) {
            // Depends on initView having run first, otherwise ivImage is still null and the forced
            // unwrap throws.
            ImageUtil.load(itemView.context, ivImage!!, data.fileUrl)
        }
    }
}
