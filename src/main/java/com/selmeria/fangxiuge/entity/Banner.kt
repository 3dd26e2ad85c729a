/*
 * Plain data holder for one banner: image URL, sort order, top status, audit fields and a deletion
 * flag.
 */
package com.selmeria.fangxiuge.entity

data class Banner(
        val bannerUrl: String,
        val createTime: String,
        val createUserId: String,
        val deletedFlag: Boolean,
        val id: Int,
        val sortOrder: Int,
        val topStatus: Int,
        val updateTime: String,
        val updateUserId: String
)
