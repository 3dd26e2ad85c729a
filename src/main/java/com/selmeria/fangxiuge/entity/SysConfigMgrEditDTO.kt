/*
 * Holds whether the current account may edit booking measurement details and discounts.
 */
package com.selmeria.fangxiuge.entity

data class SysConfigMgrEditDTO(
		/** 是否允许当前账号修改预约量房信息 */
		val allowEdit: Boolean,
		/** 是否允许当前账号修改优惠 */
		val allowEditDiscount: Boolean
)
