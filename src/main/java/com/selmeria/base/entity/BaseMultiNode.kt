/*
 * Expandable two-level list node holding a level, an item and a title; it starts collapsed and
 * carries a mutable checked flag.
 */
package com.selmeria.base.entity

import com.chad.library.adapter.base.entity.node.BaseExpandNode
import com.chad.library.adapter.base.entity.node.BaseNode

/**
 * 二级列表Node
 */
data class BaseMultiNode(
    val level: Int,
    val item: Any,
    val title: String,
    override val childNode: MutableList<BaseNode>?,
    val canSelectNode:Boolean = false
) :BaseExpandNode() {
    init {
        isExpanded = false
    }
    var isChecked:Boolean = false
}
