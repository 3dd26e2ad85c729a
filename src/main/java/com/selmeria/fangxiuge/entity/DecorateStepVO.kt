package com.selmeria.fangxiuge.entity

/**
 * Every field is non-null, unlike the nullable containers holding these steps.
 */
data class DecorateStepVO(
    val id: String,
    val orderNo: String,
    val title: String,//标题
    val content: String,//描述
    val picList: List<FileDTO>,//图片列表
    val userVisible: Boolean,//用户端可见
    val supplierVisible: Boolean,//供应商可见
    val step: Int,//节点
    val pmUserId: String,//监理id
    val decorateTime: String,//验收时间
    val pmUserName: String,//监理姓名
    val pmPhone: String//监理手机号
)
