/*
 * Hosts the signed-in user's tabs in a ViewPager2 whose pages change only through a radio group,
 * with the tab set chosen by user role (role 1: main, orders, mine; role 2: work, mine). On start
 * it sets up push with the user's phone as alias, builds the pager, and opens an order detail
 * screen if the launch intent carries an order number and status. The same intent handling runs
 * when a new intent reaches an existing instance. Each resume refreshes the order-tab badge for
 * role 1. A logout event clears login data and returns to the login screen.
 */
package com.selmeria.fangxiuge

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup

import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2

import com.selmeria.base.AppConfig
import com.selmeria.base.BaseActivity
import com.selmeria.base.entity.LoginInfoUtil
import com.selmeria.base.event.LogoutEvent
import com.selmeria.base.http.HttpManager
import com.selmeria.base.http.RxResult
import com.selmeria.base.http.callback.RxCallback
import com.selmeria.base.util.ViewUtils
import com.selmeria.base.widget.BadgeRadioButton
import com.selmeria.fangxiuge.entity.PushMsgCountVO
import com.selmeria.fangxiuge.fragment.MainFragment
import com.selmeria.fangxiuge.fragment.MineFragment
import com.selmeria.fangxiuge.fragment.WorkFragment
import com.selmeria.fangxiuge.push.JPushUtil
import com.selmeria.fangxiuge.user.AppointmentDetailActivity
import com.selmeria.fangxiuge.user.SchemeDetailActivity
import com.selmeria.fangxiuge.user.fragment.OrderListFragment
import com.selmeria.fangxiuge.util.UpdateManager
import com.selmeria.fangxiuge.widget.MyFragmentPagerAdapter

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainActivity : BaseActivity() {

    private lateinit var mContentRg: RadioGroup
    private lateinit var rbMain: RadioButton
    private lateinit var rbWork: RadioButton
    lateinit var rbOrder: BadgeRadioButton
    private lateinit var rbMine: RadioButton
    private lateinit var vp: ViewPager2

    /**
     * Null until the first back press, then the time of the last press that showed the exit toast.
     */
    private var lastTime: Long? = null

    override fun getContentViewId(): Int {
        return R.layout.activity_main
    }

    override fun initView() {
        JPushUtil.initPush(this)
        JPushUtil.setAlias(this, LoginInfoUtil.getLoginInfo().phone)
        mContentRg = findViewById(R.id.rg_tab_content)
        rbMain = findViewById(R.id.rb_main)
        rbWork = findViewById(R.id.rb_work)
        rbOrder = findViewById(R.id.rb_order)
        rbMine = findViewById(R.id.rb_mine)
        vp = findViewById(R.id.view_pager)
        initViewPager()
        // Starts on the first page, which matches the button checked in initViewPager for both
        // roles.
        vp.currentItem = 0
        // Handles extras written by launchWithParams when this launch created the activity.
        handleIntent(intent)
    }

    private fun initViewPager() {
        // Swiping is off so the page can only change through the radio group, keeping the checked
        // button and the page in step.
        vp.isUserInputEnabled = false
        val fragmentList: MutableList<Fragment> = ArrayList()
        val role = LoginInfoUtil.getUserRole()
        // Tabs depend on the user role
        if (role == 1) {
            fragmentList.add(MainFragment())
            fragmentList.add(OrderListFragment())
        } else if (role == 2) {
            fragmentList.add(WorkFragment())
        }
        // Always added last, so it sits at index 2 for role 1 and index 1 otherwise; any other
        // role gets this page alone.
        fragmentList.add(MineFragment())
        val adapter = MyFragmentPagerAdapter(this, fragmentList)
        vp.adapter = adapter
        // Set before the initial check below, so that check also moves the page.
        mContentRg.setOnCheckedChangeListener { _: RadioGroup?, checkedId: Int ->
            when (checkedId) {
                R.id.rb_main, R.id.rb_work -> vp.currentItem = 0
                R.id.rb_order -> vp.currentItem = 1
                // With role 1 the list is [Main, Order, Mine], giving 2; with role 2 it is [Work,
                // Mine], giving 1.
                R.id.rb_mine -> vp.currentItem = if (role == 1) 2 else 1
            }
        }
        // Hides the buttons whose pages were not added for this role.
        if (role == 1) {
            mContentRg.check(R.id.rb_main)
            rbWork.visibility = View.GONE
        } else if (role == 2) {
            mContentRg.check(R.id.rb_work)
            rbMain.visibility = View.GONE
            rbOrder.visibility = View.GONE
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    private fun handleIntent(intent: Intent?) {
        if (intent != null) {
            val orderNo = intent.getStringExtra("ORDER_NO")
            val userOrderStatus = intent.getIntExtra("USER_ORDER_STATUS", 0)
            // A missing status extra reads as 0 and is skipped; 1 opens the appointment detail, 2
            // or 3 the scheme detail, and any other value does nothing.
            if (!orderNo.isNullOrBlank() && userOrderStatus != 0) {
                when (userOrderStatus) {
                    1 -> AppointmentDetailActivity.launch(this, orderNo)
                    2, 3 -> SchemeDetailActivity.launch(this, 0, orderNo)
                }
            }
        }
    }

    override fun initData() {
        UpdateManager(this).checkUpdate()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the foreground, so the badge tracks the server count.
        getPushMsgCount()
    }

    private fun getPushMsgCount() {
        // Only role 1 has the order tab that carries the badge, so other roles make no request.
        if (LoginInfoUtil.getUserRole() != 1) {
            return
        }
        val params: MutableMap<String, Any> = LinkedHashMap()
        params["phone"] = LoginInfoUtil.getLoginInfo().phone
        HttpManager.doGet(AppConfig.Api.GET_PUSH_COUNT, params, object : RxCallback(this, false) {
            override fun onSuccess(result: RxResult) {
                val pushMsgCountVO = result.getData(PushMsgCountVO::class.java)
                if (pushMsgCountVO.showRedPoint) {
                    rbOrder.isShowBadge = true
                } else {
                    rbOrder.isShowBadge = false
                }
            }

            override fun onError(errorCode: Int, errorMsg: String?) {
                showToast(errorMsg)
            }
        })
    }

    override fun isRegisterEventBus(): Boolean {
        return true
    }

    override fun onBackPressed() {
        // A first press, or one more than 1000 ms after the last toast, shows the toast and
        // restarts the window. For example, presses at 5000 and 5800 ms give 800 ms and go home;
        // presses at 5000 and 6200 ms give 1200 ms and show the toast again.
        if (lastTime == null) {
            showToast(R.string.exit_with_backkey_twice)
            lastTime = System.currentTimeMillis()
        } else {
            val now = System.currentTimeMillis()
            val elapsed = now - lastTime!!
            if (elapsed > 1000L) {
                showToast(R.string.exit_with_backkey_twice)
                lastTime = System.currentTimeMillis()
            } else {
                // 双击退出
                val intent = Intent(Intent.ACTION_MAIN)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                intent.addCategory(Intent.CATEGORY_HOME)
                startActivity(intent)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLogout(event: LogoutEvent) {
        // Drops the event when ViewUtils.isFastClick reports a recent call, so close repeats do
        // not open the login screen twice.
        if (ViewUtils.isFastClick()) {
            return
        }
        LoginInfoUtil.clearLoginInfo()
        LoginActivity.launch(this)
        // Finishing keeps Back on the login screen from returning to this logged-out activity.
        finish()
    }

    companion object {
        fun launch(context: Context) {
            val intent = Intent(context, MainActivity::class.java)
            context.startActivity(intent)
        }

        fun launchWithParams(context: Context, orderNo: String, userOrderStatus: Int) {
            val intent = Intent(context, MainActivity::class.java)
            // These keys must match the ones handleIntent reads.
            intent.putExtra("ORDER_NO", orderNo)
            intent.putExtra("USER_ORDER_STATUS", userOrderStatus)
            // The push receiver starts it from outside any activity, which needs a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
