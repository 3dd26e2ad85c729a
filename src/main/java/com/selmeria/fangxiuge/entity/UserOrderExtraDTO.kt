/*
 * Carries three nullable strings, so any of these fields may be absent.
 */
package com.selmeria.fangxiuge.entity

data class UserOrderExtraDTO(
    val reservedSchemeId: String?,
    val cancelReason: String?,
    val placeOrderTime: String?
)
