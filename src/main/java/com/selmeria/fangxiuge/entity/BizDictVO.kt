/*
 * Dictionary entry shown by its name; selected lies outside the constructor, so equals, hashCode
 * and copy ignore it.
 */
package com.selmeria.fangxiuge.entity

/**
 * 业务字典
 */
data class BizDictVO(
        val bizTypeLarge: Int?,
        val bizTypeSmall: Int,
        val id: Int,
        val name: String,
        val areaUrl: String?
) {
    var selected = false

    override fun toString(): String {
        return name
    }
}
