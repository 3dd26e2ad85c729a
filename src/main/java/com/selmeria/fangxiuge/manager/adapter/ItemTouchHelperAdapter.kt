/*
 * Callbacks a list adapter implements to move or remove items by position.
 */
package com.selmeria.fangxiuge.manager.adapter

interface ItemTouchHelperAdapter {

    /**
     * 数据交换
     */
    fun onItemMove(fromPosition: Int, toPosition: Int)

    /**
     * 数据删除
     */
    fun onItemDismiss(position: Int)
}
