/*
 * Lets the user choose which role to enter, showing a card only for each role type passed in.
 * launch stores the integer list in the DATA extra. initData reads that list and makes card_user
 * visible for 1 and card_manager for 2. Tapping a card hands the matching number to
 * SelectUserTypeUtil.selectUserTypeAndJump.
 */
package com.selmeria.fangxiuge

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import com.selmeria.base.BaseActivity
import com.selmeria.fangxiuge.util.SelectUserTypeUtil
import java.util.ArrayList

class RoleSwitchActivity : BaseActivity() {

    override fun getContentViewId()=R.layout.activity_role_switch

    override fun initView() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        val user=findViewById<View>(R.id.card_user)
        val manager=findViewById<View>(R.id.card_manager)

        user.setOnClickListener {
            SelectUserTypeUtil.selectUserTypeAndJump(this,1)
        }
        manager.setOnClickListener {
            SelectUserTypeUtil.selectUserTypeAndJump(this,2)
        }


    }
    override fun initData() {
        // A missing extra leaves both cards as the layout declares them, while a list like [1, 2]
        // shows both.
        val userTypes = intent.getIntegerArrayListExtra("DATA")
        if (userTypes!=null && userTypes.contains(1)){
            findViewById<View>(R.id.card_user).apply {
                visibility=View.VISIBLE
            }
        }
        if (userTypes!=null &&userTypes.contains(2)){
            findViewById<View>(R.id.card_manager).apply {
                visibility=View.VISIBLE
            }
        }
    }
    companion object {

        fun launch(context: Context,userTypes:ArrayList<Int>) {
            val intent = Intent(context, RoleSwitchActivity::class.java)
            intent.putIntegerArrayListExtra("DATA",userTypes)
            context.startActivity(intent)
        }
    }
}
