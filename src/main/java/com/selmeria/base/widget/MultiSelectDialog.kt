/*
 * Shows a bottom dialog with a checkable tree of BaseMultiNode rows and, on confirm, passes the
 * selected node items to a listener. BaseNodeAdapter flattens the tree, and one provider draws
 * each row's indent, expand arrow and checkbox. The rows write isChecked straight onto the node
 * objects, so those nodes are the only selection state. Checking a selectable node also sets every
 * node below it, and its box shows checked when all its direct children are checked. On confirm,
 * the collector walks the tree from the level-0 nodes.
 */
package com.selmeria.base.widget

import android.app.Dialog
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.view.animation.DecelerateInterpolator
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseNodeAdapter
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.selmeria.base.R
import com.selmeria.base.entity.BaseMultiNode
import com.selmeria.base.util.ViewUtils

import kotlin.jvm.JvmStatic

/**
 * 多级选择对话框
 */
object MultiSelectDialog {
    @JvmStatic
    fun showDialog(
        context: Context,
        title: String,
        list: List<BaseNode>,
        listener: OnDialogListener?,
    ) {
        // The window's gravity and width can only be applied after show(), which is why that setup
        // comes at the end.
        val dialog = Dialog(context, R.style.BottomDialog)
        val root = LayoutInflater.from(context).inflate(R.layout.dialog_subject_tree_multi, null)
        dialog.setContentView(root)
        root.findViewById<TextView>(R.id.tv_cancel).setOnClickListener { dialog.dismiss() }
        val confirmView = root.findViewById<TextView>(R.id.tv_confirm)

        root.findViewById<TextView>(R.id.tv_title).text = title

        val recyclerView = root.findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        val adapter = MultiAdapter()
        // The rows change the caller's own node objects, so the selection stays on those nodes
        // after the dialog closes.
        adapter.setNewInstance(list as MutableList<BaseNode>)
        recyclerView.adapter = adapter

        confirmView.setOnClickListener {
            dialog.dismiss()
            val allList = mutableListOf<Any>()
            // adapter.data also holds the child rows of expanded nodes. Keeping only level-0 roots
            // means each subtree is walked once, so no item is collected twice.
            addSelectInAllList(allList, getRenderData(adapter.data))
            listener?.onReceiveDialog(allList)
        }

        dialog.show()
        val window = dialog.window
        // A null background removes the default dialog frame, and the width is then set to the
        // full display width.
        window?.setBackgroundDrawable(null)
        val lp = window?.attributes
        lp?.gravity = Gravity.BOTTOM
        val manager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val d = manager.defaultDisplay
        lp?.width = d.width
        // With no window, the layout changes made through lp are never applied.
        if (window == null) {
            return
        }
        window.attributes = lp
    }

    /**
     * 获取顶级节点数据
     */
    private fun getRenderData(data: MutableList<BaseNode>): List<BaseNode> {
        val renderData = mutableListOf<BaseNode>()
        for (node in data) {
            if (node is BaseMultiNode) {
                // Nodes that are not BaseMultiNode, and all deeper levels, are left out here. The
                // recursion reaches the deeper levels through childNode.
                if (node.level == 0) {
                    renderData.add(node)
                }
            }
        }
        return renderData
    }

    /**
     * 过滤出所有选中项
     */
    private fun addSelectInAllList(allList: MutableList<Any>, childNode: List<BaseNode>) {
        // For a selectable node, a checked node whose direct children are all checked too adds only
        // its own item and its children are skipped, while any other is searched below. For a
        // non-selectable node, only a leaf can add itself and any inner node is always searched
        // below.
        for (item in childNode) {
            if (item is BaseMultiNode) {
                if (item.canSelectNode) {
                    // Example: a parent is checked, child A is checked and child B is not.
                    // isChildSelect returns false, so the walk goes into the children and collects
                    // only A. isChildSelect looks only one level down, so grandchildren are never
                    // visited once a parent is taken.
                    if (item.isChecked && isChildSelect(item)) {
                        allList.add(item.item)
                    } else {
                        if (!item.childNode.isNullOrEmpty()) {
                            addSelectInAllList(allList, item.childNode!!)
                        }
                    }
                } else {
                    if (!item.childNode.isNullOrEmpty()) {
                        addSelectInAllList(allList, item.childNode!!)
                    } else {
                        if (item.isChecked) {
                            allList.add(item.item)
                        }
                    }
                }
            }
        }
    }

    /**
     * Binds every BaseMultiNode row. itemViewType 1 matches the type returned by
     * MultiAdapter.getItemType.
     */
    class ExpandSubjectTreeNodeProvider : BaseNodeProvider() {
        override val layoutId: Int
            get() = R.layout.item_expand_subject_tree_multi
        override val itemViewType: Int
            get() = 1

        override fun convert(helper: BaseViewHolder, data: BaseNode) {
            if (data !is BaseMultiNode) {
                return
            }
            val item: BaseMultiNode = data
            helper.setText(R.id.tv_name, item.title)

            // At levels 0 and 1 a childless row removes the arrow and its space. At deeper levels
            // the arrow is only made invisible, so its space stays and names at that depth line
            // up.
            if (item.level == 0 || item.level == 1) {
                if (!item.childNode.isNullOrEmpty()) {
                    helper.setGone(R.id.iv_arrow, false)
                } else {
                    helper.setGone(R.id.iv_arrow, true)
                }
            } else {
                if (!item.childNode.isNullOrEmpty()) {
                    helper.setVisible(R.id.iv_arrow, true)
                } else {
                    helper.setVisible(R.id.iv_arrow, false)
                }
            }

            val view = helper.getView<ImageView>(R.id.iv_arrow)
            setExpandedState(item, view)
            view.setOnClickListener {
                // expandOrCollapse flips the node's isExpanded, so the setExpandedState call after
                // it reads the new state.
                getAdapter()!!.expandOrCollapse(
                    helper.layoutPosition,
                    true,
                    true,
                    110
                )
                setExpandedState(item, view)
            }

            // Example: level 2 gives 15 + 2 * 12 = 39 dp of left padding. Level 0 rows get no
            // padding.
            val layoutParams = 15 + item.level * 12
            if (item.level != 0) {
                helper.itemView.setPadding(ViewUtils.dp2px(context, layoutParams.toFloat()), 0, 0, 0)
            } else {
                helper.itemView.setPadding(0, 0, 0, 0)
            }
            if (item.canSelectNode) {
                helper.getView<CheckBox>(R.id.checkbox).visibility = View.VISIBLE
                // 复用的视图上仍挂着上一项的监听，先移除再设置选中状态
                helper.getView<CheckBox>(R.id.checkbox).setOnCheckedChangeListener(null)
                // The box shows isChildSelect, not the node's own flag. A parent whose children
                // are all checked therefore shows as checked even if its own isChecked is false.
                helper.getView<CheckBox>(R.id.checkbox).isChecked = isChildSelect(item)
                // isPressed filters out the isChecked changes made in code while binding. Only a
                // real tap cascades the change down the subtree.
                helper.getView<CheckBox>(R.id.checkbox)
                    .setOnCheckedChangeListener { buttonView, isChecked ->
                        if (buttonView.isPressed) {
                            item.isChecked = isChecked
                            setAllSubCheck(isChecked, item)
                            if (getAdapter() != null) {
                                // Posting delays the full rebind until the checkbox callback
                                // returns. The rebind then redraws the parent and child boxes from
                                // the updated flags.
                                Handler(Looper.getMainLooper()).post {
                                    getAdapter()?.notifyDataSetChanged()
                                }
                            }
                        }
                    }
            } else {
                // A non-selectable inner node has no box. A non-selectable leaf gets a box that
                // writes only its own flag, without the press check and without a cascade.
                if (!item.childNode.isNullOrEmpty()) {
                    helper.getView<CheckBox>(R.id.checkbox).visibility = View.GONE
                } else {
                    helper.getView<CheckBox>(R.id.checkbox).visibility = View.VISIBLE
                    helper.getView<CheckBox>(R.id.checkbox).setOnCheckedChangeListener(null)
                    helper.getView<CheckBox>(R.id.checkbox).isChecked = item.isChecked
                    helper.getView<CheckBox>(R.id.checkbox)
                        .setOnCheckedChangeListener { buttonView, isChecked ->
                            item.isChecked = isChecked
                        }
                }
            }
        }

        /**
         * With a 1 ms duration the arrow jumps almost at once: 0° when expanded, -90° when
         * collapsed.
         */
        private fun setExpandedState(item: BaseMultiNode, ivArrow: ImageView) {
            if (item.isExpanded) {
                ViewCompat.animate(ivArrow)
                    .setDuration(1)
                    .setInterpolator(DecelerateInterpolator())
                    .rotation(0f)
                    .start()
            } else {
                ViewCompat.animate(ivArrow)
                    .setDuration(1)
                    .setInterpolator(DecelerateInterpolator())
                    .rotation(-90f)
                    .start()
            }
        }
    }

    /**
     * Registers one provider. Nodes that are not BaseMultiNode get type -1, which no provider
     * handles.
     */
    class MultiAdapter : BaseNodeAdapter(null) {
        init {
            addNodeProvider(ExpandSubjectTreeNodeProvider())
        }

        override fun getItemType(data: List<BaseNode>, position: Int): Int {
            val `object` = data[position]
            return if (`object` is BaseMultiNode) {
                1
            } else -1
        }
    }

    /**
     * 判断节点是否选中（有子节点时需全部子节点选中）
     */
    private fun isChildSelect(item: BaseMultiNode): Boolean {
        // When a node has children, its own isChecked is ignored. Children that are not
        // BaseMultiNode are skipped, and the loop checks every child without stopping early.
        if (!item.childNode.isNullOrEmpty()) {
            var isAllSelect = true
            for (`object` in item.childNode!!) {
                if (`object` is BaseMultiNode) {
                    if (!`object`.isChecked) {
                        isAllSelect = false
                    }
                }
            }
            return isAllSelect
        } else {
            return item.isChecked
        }
    }

    /**
     * 设置所有子节点的选中状态
     *
     * @param checked 是否选中
     */
    private fun setAllSubCheck(checked: Boolean, item: BaseMultiNode) {
        // Every BaseMultiNode below the node is set to the same value through recursion. A null or
        // empty childNode changes nothing.
        if (item.childNode != null) {
            for (`object` in item.childNode!!) {
                if (`object` is BaseMultiNode) {
                    `object`.isChecked = checked
                    if (`object`.childNode != null) {
                        setAllSubCheck(checked, `object`)
                    }
                }
            }
        }
    }

    /**
     * Receives the item values of the collected nodes, in the order the tree is walked, typed only
     * as Any.
     */
    interface OnDialogListener {
        fun onReceiveDialog(list: List<Any>)
    }
}
