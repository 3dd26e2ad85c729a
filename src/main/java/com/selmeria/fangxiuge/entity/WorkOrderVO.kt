/*
 * Holds one work order's fields as received; remark and the acceptance picture list may be null.
 */
package com.selmeria.fangxiuge.entity

data class WorkOrderVO(
    val estimatedCompletionTime: String,
    val id: Int,
    val orderNo: String,
    val pmPhone: String,
    val pmUserId: String,
    val pmUserName: String,
    val remark: String?,
    val workOrderStatus: Int,
    val acceptPicList: MutableList<FileDTO>?,

)
