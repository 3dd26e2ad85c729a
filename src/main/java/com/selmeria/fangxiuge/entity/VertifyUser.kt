/*
 * Carries one user record as immutable values: login, contact and identity-card fields, approval
 * and verification states, and audit fields.
 */
package com.selmeria.fangxiuge.entity

/**
 * As a data class, equality, hashCode and copy() use all nineteen fields.
 */
data class VertifyUser(
        val account: String,
        val approveStatus: Boolean,
        val createTime: String,
        val createUserId: String,
        val deletedFlag: Boolean,
        val id: String,
        val idCard: String,
        val kujialeId: String,
        val password: String,
        val phone: String,
        val photoBack: String,
        val photoFront: String,
        val realName: String,
        val status: Int,
        val updateTime: String,
        val updateUserId: String,
        val userName: String,
        val userTypes: String,
        val verificationStatus: Int
)
