/*
 * List entry for a multi-type adapter. itemType returns valueType, so valueType picks each row's
 * layout, and editFlag defaults to true.
 */
package com.selmeria.fangxiuge.entity

import com.chad.library.adapter.base.entity.MultiItemEntity

data class ContractFieldVO(
        val code: String,
        val id: Int,
        val name: String,
        val type: Int,
        val valueType: Int,
        var fixValue: String?,
        val dataType: Int,
        val editFlag: Boolean = true
) : MultiItemEntity {
    override val itemType: Int
        get() = valueType

}
