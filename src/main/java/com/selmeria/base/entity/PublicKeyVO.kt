/*
 * Data holder wrapping a single public key string.
 */
package com.selmeria.base.entity

data class PublicKeyVO(
    // 公钥字符串
    val publicKey: String
)
