/*
 * Builds the home screen: a banner carousel loaded from the server, a vertical list of example
 * schemes, a two-tab pager of MainItemFragment pages, and a button that opens the appointment
 * screen. initView binds the views, sets up the tabs and the list adapter, then starts the banner
 * and example-scheme GET requests. Their callbacks fill the carousel and refill exampleSchemeList,
 * the list handed to the adapter. For users whose role is 1, a floating customer-service window is
 * created under TAG; it is shown in onResume, hidden in onPause and dismissed in onDestroy.
 */
package com.selmeria.fangxiuge.fragment

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.bigkoo.convenientbanner.ConvenientBanner
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator
import com.bigkoo.convenientbanner.holder.Holder
import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.selmeria.base.AppConfig
import com.selmeria.base.BaseFragment
import com.selmeria.base.entity.LoginInfoUtil
import com.selmeria.base.entity.StringTabEntity
import com.selmeria.base.http.HttpManager
import com.selmeria.base.http.RxResult
import com.selmeria.base.http.callback.RxCallback
import com.selmeria.base.util.ImageUtil
import com.selmeria.fangxiuge.ImageListPreviewActivity
import com.selmeria.fangxiuge.R
import com.selmeria.fangxiuge.entity.Banner
import com.selmeria.fangxiuge.entity.FilePreviewVO
import com.selmeria.fangxiuge.entity.SchemeDTO
import com.selmeria.fangxiuge.user.AppointmentActivity
import com.selmeria.fangxiuge.user.adapter.ExampleSchemeAdapter
import com.selmeria.fangxiuge.util.CustomerService
import com.selmeria.fangxiuge.widget.MyFragmentPagerAdapter
import com.lzf.easyfloat.EasyFloat

class MainFragment : BaseFragment() {

    /**
     * Pages are only set once the banner request succeeds, so the carousel stays empty until then.
     */
    private lateinit var banner: ConvenientBanner<Banner>
    private lateinit var rvData: RecyclerView
    private lateinit var tabLayout: CommonTabLayout
    private lateinit var vp: ViewPager2


    /**
     * The adapter receives this list in initView, and getData clears and refills it in place.
     */
    val exampleSchemeList: MutableList<SchemeDTO> = mutableListOf()
    private lateinit var adapter: ExampleSchemeAdapter

    /**
     * Key for the floating window in showFloat, EasyFloat.show, hideFloat and dismissFloat;
     * javaClass.name is a non-null String, so the later !! uses always pass.
     */
    val TAG: String? = javaClass.name

    override fun getLayoutId(): Int {
        return R.layout.fragment_main
    }

    override fun initView(view: View) {
        rvData = view.findViewById(R.id.rv_data)
        banner = view.findViewById(R.id.convenientBanner)
        tabLayout = view.findViewById(R.id.tab_layout)
        vp = view.findViewById(R.id.view_pager)
        // Must run after tabLayout and vp are assigned, since it configures both.
        initTabLayout()

        view.findViewById<View>(R.id.layout_appoint).setOnClickListener {
            AppointmentActivity.launch(requireContext())
        }
        rvData.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        adapter = ExampleSchemeAdapter()
        // The adapter starts with the still-empty field list; rows appear after getData's callback
        // notifies it.
        adapter.setNewInstance(exampleSchemeList)
        rvData.adapter = adapter
        // Banners and example schemes are requested each time the view is built.
        getBannerList()
        getData()
    }

    private fun initTabLayout() {
        // Tab order must match the fragments list below: tab 0 shows newInstance(0), tab 1 shows
        // newInstance(1).
        val tabEntities: ArrayList<CustomTabEntity> = ArrayList()
        tabEntities.add(StringTabEntity("优秀案例"))
        tabEntities.add(StringTabEntity("方案套餐"))

        tabLayout.setTabData(tabEntities)
        tabLayout.currentTab = 0
        // Swiping is disabled, so pages change only through the tab listener.
        vp.isUserInputEnabled = false
        val fragments: ArrayList<Fragment> = ArrayList()
        fragments.add(MainItemFragment.newInstance(0))
        fragments.add(MainItemFragment.newInstance(1))

        vp.adapter = MyFragmentPagerAdapter(mActivity, fragments)
        tabLayout.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                vp.currentItem = position
            }

            // Reselecting a tab sets the same position again, keeping the pager in step with the
            // tab.
            override fun onTabReselect(position: Int) {
                vp.currentItem = position
            }
        })

        // The window is created only for role 1, yet the lifecycle methods below call the float
        // methods for every role.
        if(LoginInfoUtil.getUserRole()==1) CustomerService.showFloat(mActivity!!,TAG!!)
    }


    override fun onResume() {
        super.onResume()
        // Shows the window again when returning to this fragment after onPause hid it.
        EasyFloat.show(TAG)
    }

    override fun onPause() {
        super.onPause()
        CustomerService.hideFloat(TAG!!)
    }

    override fun onDestroy() {
        super.onDestroy()
        CustomerService.dismissFloat(TAG!!)
    }

    private fun getData() {
        HttpManager.doGet(
            AppConfig.Api.GET_EXAMPLE_SCHEMES, mapOf(), object : RxCallback(context, false) {
                override fun onSuccess(result: RxResult) {
                    val list = result.getList(Array<SchemeDTO>::class.java)
                    // Clearing before adding means a repeated load replaces the entries instead of
                    // duplicating them.
                    exampleSchemeList.clear()
                    exampleSchemeList.addAll(list!!)
                    adapter.notifyDataSetChanged()
                }

                override fun onError(errorCode: Int, errorMsg: String?) {
                    showToast(errorMsg)
                }

            }
        )

    }

    private fun getBannerList() {
        HttpManager.doGet(
            AppConfig.Api.GET_BANNER, mapOf(), object : RxCallback(context, false) {
                override fun onSuccess(result: RxResult) {
                    // The parsed list may be null; the click handler checks for that before
                    // building previews.
                    val list = result.getList(Array<Banner>::class.java)
                    banner.setPages(object : CBViewHolderCreator {
                        override fun createHolder(itemView: View?): Holder<*> {
                            return LocalMainImageHolderView(itemView)
                        }

                        override fun getLayoutId(): Int {
                            return R.layout.item_localimage
                        }
                    }, list)
                        .setPageIndicator(
                            intArrayOf(
                                R.drawable.ic_page_indicator, R.drawable.ic_page_indicator_focused
                            )
                        )
                        .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL)
                        .startTurning(5000)
                        .setOnItemClickListener {
                            // Here it is the clicked page position; for example, clicking the
                            // third of four banners opens a preview of all four URLs at position
                            // 2.
                            if (!list.isNullOrEmpty()) {
                                val images = ArrayList<FilePreviewVO>()
                                list.forEach {
                                    images.add(FilePreviewVO(it.bannerUrl))
                                }
                                // This it is the click lambda's position, not the forEach element
                                // above.
                                ImageListPreviewActivity.launch(activity, images, it)
                            }
                        }
                }

                override fun onError(errorCode: Int, errorMsg: String?) {
                    showToast(errorMsg)
                }

            }
        )
    }

    /**
     * A nested, non-inner class, so each holder keeps no reference to the fragment.
     */
    class LocalMainImageHolderView(itemView: View?) : Holder<Banner>(itemView) {
        private var ivImage: ImageView? = null

        override fun initView(itemView: View?) {
            // A null itemView leaves ivImage null.
            ivImage = itemView?.findViewById(R.id.iv_image)
        }

        @SuppressLint("ResourceType")
        override fun updateUI(data: Banner?) {
            // Relies on initView having set ivImage and on the carousel passing a non-null Banner;
            // its bannerUrl is loaded into the image.
            ImageUtil.load(itemView.context, ivImage!!, data!!.bannerUrl)
        }

    }
}
