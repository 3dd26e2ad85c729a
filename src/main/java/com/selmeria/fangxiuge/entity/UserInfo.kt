/*
 * Immutable user profile record with account, status and audit fields plus three work-order
 * counts. Only avatar may be null; the counts and updateUserId are typed Any, so they accept any
 * non-null value.
 */
package com.selmeria.fangxiuge.entity

data class UserInfo(
    val account: String,
    val assignedWorkOrderNum: Any,
    val avatar: String?,
    val createTime: String,
    val createUserId: String,
    val deletedFlag: Boolean,
    val finishedWorkOrderNum: Any,
    val id: String,
    val phone: String,
    val proMgr: Boolean,
    val status: Int,
    val terminatedWorkOrderNum: Any,
    val updateTime: String,
    val updateUserId: Any,
    val userName: String,
    val userTypes: String
)
