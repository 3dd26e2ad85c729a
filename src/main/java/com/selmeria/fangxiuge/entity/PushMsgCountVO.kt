/*
 * Immutable holder of unread message and order counts plus a red-point flag.
 */
package com.selmeria.fangxiuge.entity

data class PushMsgCountVO(
    val showRedPoint: Boolean,
    val unreadMsgCount: Int,
    val unreadOrderCount: Int
)
