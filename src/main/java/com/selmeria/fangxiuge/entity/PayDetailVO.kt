/*
 * Immutable holder of deposit, balance, paid, unpaid and order amounts, with two payment time
 * strings.
 */
package com.selmeria.fangxiuge.entity

data class PayDetailVO(
    val balanceAmount: Double,
    val balancePayTime: String,
    val depositAmount: Double,
    val depositPayTime: String,
    val paidAmount: Double,
    val unPaidAmount: Double,
    val orderAmount: Double
)
