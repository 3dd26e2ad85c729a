/*
 * Fills the profile tab. initView binds the views, and each onResume at once shows the stored
 * login phone and the cache size, then asks the server for the user info and overwrites the name,
 * phone and avatar when data arrives. Most rows open other screens. Clear cache works in place: it
 * clears the cache and redraws the size.
 */
package com.selmeria.fangxiuge.fragment

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.selmeria.base.AppConfig
import com.selmeria.base.BaseFragment
import com.selmeria.base.entity.LoginInfoUtil
import com.selmeria.base.http.HttpManager
import com.selmeria.base.http.RxResult
import com.selmeria.base.http.callback.RxCallback
import com.selmeria.base.util.ImageUtil
import com.selmeria.fangxiuge.AccountCancelActivity
import com.selmeria.fangxiuge.AppConstant
import com.selmeria.fangxiuge.ForgetPasswordActivity
import com.selmeria.fangxiuge.R
import com.selmeria.fangxiuge.SettingActivity
import com.selmeria.fangxiuge.WebViewActivity
import com.selmeria.fangxiuge.entity.UserInfo
import com.selmeria.fangxiuge.user.MyOrderListActivity
import com.selmeria.fangxiuge.user.signature.MySignatureActivity
import com.selmeria.fangxiuge.util.CacheDataManager

/**
 * The "我的" tab: profile, my orders, my signature, password, cache, privacy page and account cancelling.
 */
class MineFragment : BaseFragment() {
    private lateinit var ivAvatar: ImageView
    private lateinit var tvUserName: TextView
    private lateinit var tvPhone: TextView
    private lateinit var tvCache: TextView

    override fun getLayoutId(): Int = R.layout.fragment_mine

    override fun initView(view: View) {
        ivAvatar = view.findViewById(R.id.iv_avatar)
        tvUserName = view.findViewById(R.id.tv_user_name)
        tvPhone = view.findViewById(R.id.tv_phone)
        tvCache = view.findViewById(R.id.tv_cache)
        view.findViewById<View>(R.id.iv_setting).setOnClickListener { SettingActivity.launch(requireContext()) }
        view.findViewById<View>(R.id.tv_my_order).setOnClickListener { MyOrderListActivity.launch(requireContext()) }
        view.findViewById<View>(R.id.tv_my_signature).setOnClickListener { MySignatureActivity.launch(requireContext()) }
        view.findViewById<View>(R.id.view_change_secret).setOnClickListener { ForgetPasswordActivity.launch(requireContext()) }
        view.findViewById<View>(R.id.view_clear_cache).setOnClickListener {
            // The size is recomputed right after clearing, so the label shows what is left.
            CacheDataManager.clearAllCache(requireContext())
            showCacheSize()
        }
        view.findViewById<View>(R.id.view_see_about).setOnClickListener {
            WebViewActivity.launch(requireContext(), "隐私政策", AppConstant.PRIVACY_URL)
        }
        view.findViewById<View>(R.id.view_cancel_account).setOnClickListener {
            startActivity(Intent(requireContext(), AccountCancelActivity::class.java))
        }
    }

    /**
     * Refreshing here, and not once in initView, picks up profile changes made on screens opened
     * from this tab.
     */
    override fun onResume() {
        super.onResume()
        // The locally stored phone shows before the request finishes.
        tvPhone.text = LoginInfoUtil.getLoginInfo().phone
        showCacheSize()
        getUserInfo()
    }

    private fun showCacheSize() {
        tvCache.text = CacheDataManager.getTotalCacheSize(requireContext())
    }

    private fun getUserInfo() {
        // The request carries an empty map.
        HttpManager.doPostJson(AppConfig.Api.POST_GET_USERINFO, mutableMapOf(), object : RxCallback(context, false) {
            override fun onSuccess(result: RxResult) {
                // Null data leaves the locally filled phone and the earlier name in place.
                val info = result.getData(UserInfo::class.java) ?: return
                tvUserName.text = info.userName
                tvPhone.text = info.phone
                // A null avatar is passed as an empty string, together with icon_default_avatar.
                ImageUtil.loadCircle(ivAvatar.context, ivAvatar, info.avatar ?: "", R.mipmap.icon_default_avatar)
            }

            override fun onError(errorCode: Int, errorMsg: String?) {
                showToast(errorMsg)
            }
        })
    }
}
