/*
 * Holds a named location's coordinates and the range limit around it.
 */
package com.selmeria.fangxiuge.entity

data class SysConfigReservationAreaRangeDTO(
		/** 地址名称 */
		val areaName: String,
		/** 纬度 */
		val latitude: Double,
		/** 经度 */
		val longitude: Double,
		/** 限制范围 */
		val rangelimit: Int
)
