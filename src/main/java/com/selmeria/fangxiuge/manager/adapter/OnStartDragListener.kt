/*
 * Callback asked to start dragging the given RecyclerView view holder.
 */
package com.selmeria.fangxiuge.manager.adapter

import androidx.recyclerview.widget.RecyclerView

interface OnStartDragListener {

    /**
     * 开始拖拽
     */
    fun onStartDrag(viewHolder: RecyclerView.ViewHolder)
}
