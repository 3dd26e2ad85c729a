/*
 * Carries one repair order's address, reservation time, contact, status codes, contract and media
 * references, and parallel id and name lists for repair types, areas, parts and categories. Two
 * computed properties build display text from the name lists each time they are read; no state is
 * cached.
 */
package com.selmeria.fangxiuge.entity

/**
 * The id lists and name lists are separate properties; nothing here checks that they have equal
 * length or matching order.
 */
data class UserOrderVO(val address: String,
                       val reservedTime: String,
                       val id: Int,
                       val orderNo: String,
                       val phone: String,
                       val repairAreaIds: List<Int>,
                       val repairAreaNames: List<String>?,
                       val repairCategoryIds: List<Int>,
                       val repairCategoryNames: List<String>?,
                       val repairPartIds: List<Int>,
                       val repairPartNames: List<String>?,
                       val repairProblem: String?,
                       val repairTypeIds: List<Int>,
                       val repairTypeNames: List<String>?,
                       val userId: Int,
                       val userName: String,
                       val userOrderDetailStatus: Int,
                       val userOrderStatus: Int,
                       val contractUrl:String,
                       val siteMediaUrls: List<FileDTO>?,
                       val userOrderExtra: UserOrderExtraDTO?
) {

    /**
     * Joins repairTypeNames with no separator, so ["A","B"] gives "AB", and a null or empty list
     * gives "". Unlike repairString, it keeps blank and "null" entries.
     */
    val repairTypeString: String
        get() {
            val sb = StringBuilder()
            if (repairTypeNames != null && repairTypeNames.isNotEmpty()) {
                for (name in repairTypeNames) {
                    sb.append(name)
                }
            }
            return sb.toString()
        }


    // Concatenates type, area, part and category names, skipping blank and "null" entries
    val repairString: String
        get() {
            val sb = StringBuilder()
            // The block order fixes the output order: types, areas, parts, then categories; e.g.
            // types ["X"], areas null, parts ["", "Y"] gives "XY".
            if (repairTypeNames != null && repairTypeNames.isNotEmpty()) {
                for (name in repairTypeNames) {
                    // The literal text "null" is dropped as well as blank text, so ["null", " ",
                    // "Z"] adds only "Z".
                    if (name != null && name.isNotBlank() && name != "null") {
                        sb.append(name)
                    }
                }
            }
            if (repairAreaNames != null && repairAreaNames.isNotEmpty()) {
                for (name in repairAreaNames) {
                    if (name != null && name.isNotBlank() && name != "null") {
                        sb.append(name)
                    }
                }
            }
            if (repairPartNames != null && repairPartNames.isNotEmpty()) {
                for (name in repairPartNames) {
                    if (name != null && name.isNotBlank() && name != "null") {
                        sb.append(name)
                    }
                }
            }
            if (repairCategoryNames != null && repairCategoryNames.isNotEmpty()) {
                for (name in repairCategoryNames) {
                    if (name != null && name.isNotBlank() && name != "null") {
                        sb.append(name)
                    }
                }
            }
            return sb.toString()
        }
}
