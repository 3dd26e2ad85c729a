/*
 * Base for fragments that inflate a layout and pass the root view to initView before returning it,
 * with optional EventBus registration tied to onCreate and onDestroy. The companion builds
 * fragments by reflection through their no-argument constructor. replace reuses a fragment found
 * by tag and merges new arguments into it, or else creates a new one. It then swaps the fragment
 * into a container and records the change on the back stack.
 */
package com.selmeria.base

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.blankj.utilcode.util.ToastUtils
import org.greenrobot.eventbus.EventBus

abstract class BaseFragment : Fragment() {

    /**
     * Set in onAttach and again in onCreateView from activity; only subclasses can write it.
     */
    var mActivity: FragmentActivity? = null
        protected set


    protected var mRootView: View? = null


    protected open fun isRegisterEventBus(): Boolean = false

    abstract fun getLayoutId(): Int
    abstract fun initView(view: View)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mActivity = activity
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated with no parent, so the root's layout_ attributes are ignored. initView runs
        // here, before onViewCreated.
        val view = inflater.inflate(this.getLayoutId(), null)
        mActivity = activity
        initView(view)
        return view
    }


    /**
     * Registration lives in onCreate and onDestroy instead of the view callbacks, so events still
     * arrive while the fragment sits on the back stack with its view destroyed.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (isRegisterEventBus()) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (isRegisterEventBus()) {
            EventBus.getDefault().unregister(this)
        }
    }

    fun showToast(msg: String?) {
        ToastUtils.make().setGravity(Gravity.CENTER, 0, 0).show(msg)
    }


    companion object {
        @JvmStatic
        fun <T : BaseFragment> newInstance(className: Class<T>, bundle: Bundle?): T? {
            var fragment: T? = null
            try {
                fragment = className.newInstance()
            } catch (e: java.lang.InstantiationException) {
                e.printStackTrace()
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
            }
            if (bundle != null) fragment!!.arguments = bundle
            return fragment
        }

        @JvmStatic
        fun replace(
            fm: FragmentManager,
            fragmentClass: Class<out Fragment?>,
            replaceLayoutId: Int,
            tag: String?,
            args: Bundle?
        ): Fragment? {
            var fragment: Fragment? = fm.findFragmentByTag(tag)
            var isResumed = false
            if (fragment == null) {
                try {
                    fragment = fragmentClass.newInstance()!!
                    if (args != null) {
                        fragment.arguments = args
                    } else {
                        fragment.arguments = Bundle()
                    }
                } catch (e: java.lang.InstantiationException) {
                    e.printStackTrace()
                } catch (e: IllegalAccessException) {
                    e.printStackTrace()
                }
            } else {
                // Keys in args overwrite keys of the same name already in the found fragment's
                // arguments; null args leave them untouched.
                if (args != null) {
                    if (fragment.arguments != null) fragment!!.arguments!!.putAll(args) else fragment.arguments =
                        args
                }
                isResumed = true
            }
            if (fragment == null) return null
            // An attached fragment is returned without a new transaction. Calling replace twice
            // with the same tag therefore commits only once, as long as the first fragment is
            // still added.
            if (fragment.isAdded) {
                return fragment
            }
            val ft = fm.beginTransaction()
            // A reused fragment keeps the tag it was found by, so the tag is passed here only for
            // a new fragment.
            if (isResumed) {
                ft.replace(replaceLayoutId, fragment)
            } else {
                ft.replace(replaceLayoutId, fragment, tag)
            }
            ft.addToBackStack(tag)
            // Unlike commit, this does not throw when the activity's state is already saved, but
            // such a change can be lost on restore.
            ft.commitAllowingStateLoss()
            return fragment
        }
    }
}
