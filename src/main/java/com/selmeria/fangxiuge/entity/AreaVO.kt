/*
 * Tree node of regions, where children holds the next level and toString shows only the name.
 */
package com.selmeria.fangxiuge.entity

/**
 * 地区字典
 */
data class AreaVO(
        val children: List<AreaVO>?,
        val code: String,
        val level: Int,
        val name: String,
        val parentCode: String
) {
    override fun toString(): String {
        return name
    }
}
