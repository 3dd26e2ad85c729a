/*
 * Shows a two-column grid of rendering images from the "DATA" extra, lets the user pick one
 * through the adapter, and returns the picked item as the result. The selection state lives on the
 * list items rather than in this activity: the confirm button finds the choice by reading each
 * item's selected flag through getSelect.
 */
package com.selmeria.fangxiuge.manager

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selmeria.base.BaseActivity
import com.selmeria.fangxiuge.R
import com.selmeria.fangxiuge.entity.RenderingImageDTO
import com.selmeria.fangxiuge.manager.adapter.SingleSelectAdapter

//多个方案预览并选择其中一个
class MSelectImagePreviewActivity : BaseActivity() {

    override fun getContentViewId(): Int = R.layout.activity_mselect_image_preview

    override fun initView() {
        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }
        val list = intent.getParcelableArrayListExtra<RenderingImageDTO>("DATA")
        if (list == null) {
            showToast("数据异常")
            finish()
        }
        val rvData = findViewById<RecyclerView>(R.id.recycler_view)
        val adapter = SingleSelectAdapter()
        adapter.setNewInstance(list)
        rvData.layoutManager = GridLayoutManager(this, 2)
        rvData.adapter = adapter
        findViewById<View>(R.id.tv_confirm).setOnClickListener {
            val select = getSelect(list!!)
            if (select == null) {
                showToast("请选择一个预览图")
                return@setOnClickListener
            }
            // The picked item replaces "DATA" on the incoming intent, and that intent is returned
            // as the result, so the caller gets back one item instead of the list it sent.
            intent.putExtra("DATA", select)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    /**
     * Scans in list order and returns the first item whose selected flag is set, or null when no
     * item is set.
     */
    private fun getSelect(list: ArrayList<RenderingImageDTO>): RenderingImageDTO? {
        list.forEach {
            if (it.selected) {
                return it
            }
        }
        return null
    }

    override fun initData() {
    }

    companion object {
        fun launch(context: Activity, list: ArrayList<RenderingImageDTO>, code: Int) {
            val intent = Intent(context, MSelectImagePreviewActivity::class.java).apply {
                putExtra("DATA", list)
            }
            context.startActivityForResult(intent, code)
        }
    }
}
