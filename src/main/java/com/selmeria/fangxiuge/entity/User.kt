/*
 * Immutable user record holding account, contact, status and audit fields. As a data class, its
 * equality, hashing and copy cover every constructor property.
 */
package com.selmeria.fangxiuge.entity

data class User(
    val account: String,
    val createTime: String,
    val createUserId: String,
    val deletedFlag: Boolean,
    val id: String,
    val kujialeId: String,
    val password: String,
    val phone: String,
    val status: Int,
    val updateTime: String,
    val updateUserId: String,
    val userName: String,
    val userTypes: String
)
