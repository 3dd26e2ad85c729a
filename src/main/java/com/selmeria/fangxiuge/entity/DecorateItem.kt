/*
 * Bundles a title and its decoration steps into one multi-type list entry, with itemType as its
 * view type.
 */
package com.selmeria.fangxiuge.entity

import com.chad.library.adapter.base.entity.MultiItemEntity

data class DecorateItem(
    val data: List<DecorateStepVO>?,
    val title: String,
    override val itemType: Int
) : MultiItemEntity
