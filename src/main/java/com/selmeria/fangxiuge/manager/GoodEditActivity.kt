/*
 * Lets the user edit a list of scheme goods received in the "DATA" extra and returns the edited
 * list as the activity result. The rows sit in a vertical RecyclerView: they can be reordered by
 * dragging, the add button appends blank rows, and the save button checks every row after a
 * confirmation dialog. Callers start the screen through launch with startActivityForResult and
 * read the same "DATA" key back on RESULT_OK.
 */
package com.selmeria.fangxiuge.manager

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selmeria.base.BaseActivity
import com.selmeria.base.widget.NIOSDialog
import com.selmeria.fangxiuge.R
import com.selmeria.fangxiuge.entity.SchemeGoodsDTO
import com.selmeria.fangxiuge.manager.adapter.EditGoodsSquareAdapter
import com.selmeria.fangxiuge.manager.adapter.OnStartDragListener

class GoodEditActivity : BaseActivity() {

    private lateinit var rvList: RecyclerView
    private lateinit var tvAdd: TextView
    private lateinit var btnSave: Button
    private lateinit var adapter: EditGoodsSquareAdapter

    /**
     * Working list used by the adapter, the add button and the save check. initView replaces it
     * with the incoming extra, or with an empty list when that extra is missing.
     */
    private var goodList = ArrayList<SchemeGoodsDTO>()

    override fun getContentViewId(): Int = R.layout.activity_good_edit

    override fun initView() {
        goodList = intent.getParcelableArrayListExtra("DATA") ?: arrayListOf()
        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }
        tvAdd = findViewById(R.id.tv_add_good)
        rvList = findViewById(R.id.rv_list)
        rvList.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        //设置拖动排序
        val touchItemHelper = ItemTouchHelper(object : ItemTouchHelper.Callback() {
            override fun getMovementFlags(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder
            ): Int {
                // Only vertical dragging is allowed. The swipe flags are 0, so onSwiped is never
                // triggered and rows cannot be swiped away.
                return makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0)
            }

            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ): Boolean {
                // Passes the position swap to the adapter and returns true, so ItemTouchHelper
                // treats the move as done and keeps dragging from the new slot. Dragging row 0
                // onto row 1 passes (0, 1).
                adapter.onItemMove(viewHolder.absoluteAdapterPosition, target.absoluteAdapterPosition)
                return true
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
            }
        })
        touchItemHelper.attachToRecyclerView(rvList)
        // Drags are started on demand: the adapter calls onStartDrag, which hands the view holder
        // to the touch helper created above.
        adapter = EditGoodsSquareAdapter(object : OnStartDragListener {
            override fun onStartDrag(viewHolder: RecyclerView.ViewHolder) {
                touchItemHelper.startDrag(viewHolder)
            }
        })
        adapter.setNewInstance(goodList)
        rvList.adapter = adapter
        btnSave = findViewById(R.id.btn_save)
        tvAdd.setOnClickListener {
            // Appends a row built from two empty strings, 0.0 and 1, then redraws the whole list
            // and scrolls so the new last row is visible.
            goodList.add(SchemeGoodsDTO("", "", 0.0, 1))
            adapter.notifyDataSetChanged()
            rvList.scrollToPosition(goodList.size - 1)
        }
        btnSave.setOnClickListener {
            NIOSDialog.Builder(this)
                .setMessage("是否确认保存？")
                .setPositiveButton("确定") { dialog, _ ->
                    dialog.dismiss()
                    // Rows are checked in order. The first failure shows its toast and returns
                    // without setting a result, so the screen stays open. A price or count of
                    // exactly 0 passes; only negative values fail. The dialog is already
                    // dismissed, so a failure leaves the user back on the list.
                    goodList.forEach {
                        if (it.goodsName.isNullOrBlank()) {
                            showToast("商品名称不能为空")
                            return@setPositiveButton
                        }
                        if (it.price < 0.0) {
                            showToast("价格错误，请重新输入")
                            return@setPositiveButton
                        }
                        if (it.number < 0) {
                            showToast("数量错误，请重新输入")
                            return@setPositiveButton
                        }
                    }
                    val intent = Intent().apply {
                        putParcelableArrayListExtra("DATA", goodList)
                    }
                    // The result carries the list in its current dragged order, under the same
                    // "DATA" key used for the input.
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
                .setNegativeButton("取消") { dialog, _ -> dialog.dismiss() }
                .create()
                .show()
        }
    }

    override fun initData() {
    }

    companion object {
        fun launch(context: Activity, requestCode: Int, data: ArrayList<SchemeGoodsDTO>) {
            val intent = Intent(context, GoodEditActivity::class.java).apply {
                putParcelableArrayListExtra("DATA", data)
            }
            context.startActivityForResult(intent, requestCode)
        }
    }
}
