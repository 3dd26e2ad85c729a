/*
 * Read-only snapshot of an order's payment amounts, deposit and balance pay times, QR code string
 * and OrderPayDTO records.
 */
package com.selmeria.fangxiuge.entity

/**
 * As a data class, its equals, hashCode and copy cover every field.
 */
data class OrderPayDetailVO(
    val balanceAmount: Double,
    val warrantyAmount: Double,
    val balancePayTime:String,
    val depositAmount: Double,
    val depositPayTime:String,
    val orderAmount: Double,
    val paidAmount: Double,
    val payQRCode: String,
    val payRecords: List<OrderPayDTO>,
    val unPaidAmount: Double,
    val paidDepositAmount: Double,
    val paidBalanceAmount: Double
)
