package com.selmeria.fangxiuge.entity

/**
 * 合同模板
 */
data class ContractTemplateVO (
    val id: String?,
    val name: String?,
    val url: String?,
    val signed: Boolean?,
    val signedUrl: String?
)
