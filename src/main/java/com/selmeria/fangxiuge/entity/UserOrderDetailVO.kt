/*
 * Groups payment, order, scheme and config objects into one value with read-only fields; four of
 * the parts may be null.
 */
package com.selmeria.fangxiuge.entity

data class UserOrderDetailVO(
    val payDetailVO: PayDetailVO,
    val schemeVO: OrderSchemeVO?,
    val origSchemeInfo: SchemeDTO,
    val userOrderVO: UserOrderVO,
    val workOrderVO: WorkOrderVO?,
    val decorateVO: DecorateVO?,
    val contractTemplateVO: ContractTemplateVO?,
    val mgrEditDTO: SysConfigMgrEditDTO
)
