/*
 * Plain record of one order payment: amount, status and type codes, and time text.
 */
package com.selmeria.fangxiuge.entity

data class OrderPayDTO(
    val amount: Double,
    val id: Int,
    val orderNo: String,
    val payStatus: Int,
    val payTime: String,
    val payType: Int,
    val remark: String,
    val stepType: Int
)
