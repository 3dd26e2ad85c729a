/*
 * Holds one scheme's goods, renderings and editable amount, and totals the goods' cost.
 */
package com.selmeria.fangxiuge.entity

data class SchemeDTO(
    val createTime: String,
    val createUserId: Int,
    val effectAttachmentList: List<FileDTO>?,
    val effectCoverPic: String?,
    val goodsList: ArrayList<SchemeGoodsDTO>?,
    val id: String,
    val schemeDescription: String,
    val schemeName: String,
    val status: Int,
    var schemeAmount: Double,
    val updateTime: String,
    val updateUserId: Int,
    val renderUrl:String?,
    val schemeType:Int,
    val estimatedCompletionDays:Int,
    val repairAreaIdList: ArrayList<Int>,
    var hasChange:Boolean,
    var renderingImageDTO:RenderingImageDTO?,
    val renderingImageDTOList: ArrayList<RenderingImageDTO>?
){
    /**
     * Sums number times price over goodsList, so 2 at 10.0 plus 1 at 5.5 gives 25.5; it neither
     * reads nor updates schemeAmount.
     */
    fun renderAmount() :Double {
        var value = 0.0
        // A null or empty list returns 0.0.
        if (goodsList!=null) {
            for (goods in goodsList) {
                value += goods.number * goods.price
            }
        }
        return value
    }
}
