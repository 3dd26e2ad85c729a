/*
 * Holds one user order's display data (address, times, amounts, project manager and repair name
 * lists) and derives a single repair description from the four name lists. The data class supplies
 * value equality and copying, and getRepairString only reads those lists, so it can be called at
 * any time without changing state.
 */
package com.selmeria.fangxiuge.entity

data class UserOrderAggregationVO(
    val address: String,                // 上门地址
    val balancePayTime: String,         // 支付尾款时间
    val reservedTime: String,           // 预约时间
    val depositPayTime: String?,        // 定金支付时间 (可能为 null)
    val estimatedCompletionTime: String, // 预计完工时间
    val orderNo: String,                // 订单编号
    val orderAmount: Double,            // 订单总金额
    val paidAmount: Double,             // 已支付金额
    val phone: String,                  // 客户手机号
    val pmPhone: String,                // 项目经理手机号
    val pmUserId: String,               // 项目经理用户 ID
    val pmUserName: String,             // 项目经理姓名
    val repairAreaNames: List<String>,  // 维修房间/区域名称列表
    val repairCategoryNames: List<String>, // 维修项目 (大项) 名称列表
    val repairPartNames: List<String>,  // 维修零件/具体部位名称列表
    val repairProblem: String?,         // 问题描述 (可能为 null)
    val repairTypeNames: List<String>,  // 维修类型名称列表
    val unPaidAmount: Double,           // 未支付金额 (尾款/剩余金额)
    val userId: Int,                    // 用户 ID
    val userName: String,               // 用户姓名
    val userOrderStatus: Int,           // 订单状态
    val workOrderStatus: Int,           // 工单状态
    val schemeName: String,             // 方案名称
    val remark: String?,
    val showRedPoint: Boolean,           // 是否显示红点
    val warrantyAmount: Double, // 质保金额
    val userOrderDetailStatus: Int, // 状态
){
    /**
     * Joins the entries with no separator, in a fixed order of types, areas, parts, then
     * categories. For example, types ["水电"], areas ["厨房"], parts [] and categories ["改造"] give
     * "水电厨房改造". If every list is empty or filtered out, the result is an empty string.
     */
    fun getRepairString(): String {
        val sb = StringBuilder()
        // 1. 添加维修类型 (如果不为空)
        if (!repairTypeNames.isNullOrEmpty()) {
            repairTypeNames.forEach {
                // Skips blank entries and the literal text "null", so neither ends up in the
                // description.
                if (!it.isNullOrBlank() && it != "null") {
                    sb.append(it)
                }
            }
        }
        // 2. 添加房间名称 (如果不为空)
        if (!repairAreaNames.isNullOrEmpty()) {
            repairAreaNames.forEach {
                if (!it.isNullOrBlank() && it != "null") {
                    sb.append(it)
                }
            }
        }

        // 3. 添加维修部位 (如果不为空)
        if (!repairPartNames.isNullOrEmpty()) {
            repairPartNames.forEach {
                if (!it.isNullOrBlank() && it != "null") {
                    sb.append(it)
                }
            }
        }
        // 4. 添加维修项目 (如果不为空)
        if (!repairCategoryNames.isNullOrEmpty()) {
            repairCategoryNames.forEach {
                if (!it.isNullOrBlank() && it != "null") {
                    sb.append(it)
                }
            }
        }

        return sb.toString()
    }
}
