/*
 * Wraps one flag, hasStash, as an immutable data-class value.
 */
package com.selmeria.fangxiuge.entity

data class WorkOrderFollowVO(
        val hasStash: Boolean
)
