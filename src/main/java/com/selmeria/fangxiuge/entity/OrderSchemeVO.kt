/*
 * Carries a design scheme as it appears on an order, with its amounts, goods, attachments and
 * rendering images. The secondary constructor fills it from a SchemeDTO, and clone() returns a
 * separate instance with the same field values.
 */
package com.selmeria.fangxiuge.entity

data class OrderSchemeVO(
    var id: String?,
    var orderAmount: Double,
    val orderNo: String,
    var goodsList: ArrayList<SchemeGoodsDTO>?,
    val schemeId: String,
    val depositAmount: Double?,
    val balanceAmount: Double?,
    val schemeName: String,
    val effectAttachmentList: List<FileDTO>?,
    val schemeDescription: String,
    var estimatedCompletionDays: Int,
    val effectCoverPic: String?,
    var schemeAmount: Double,
    var renderUrl: String?,
    val warrantyAmount: Double?,
    val schemeType: Int,
    var hasChange: Boolean,
    var renderingImageDTO: RenderingImageDTO?,
    val renderingImageDTOList: ArrayList<RenderingImageDTO>?
):Cloneable{
    @Throws(CloneNotSupportedException::class)
    public override fun clone():Any{
        // Object.clone copies each field as is, so the copy shares goodsList, the rendering list
        // and renderingImageDTO with the original.
        return super.clone()
    }
    /**
     * Builds an order entry from a scheme: orderNo starts empty, id and schemeId both take
     * data.id, orderAmount starts equal to schemeAmount, and warranty, deposit and balance are
     * null.
     */
    constructor(data: SchemeDTO) : this(
        id = data.id,
        orderNo = "",
        schemeId = data.id,
        schemeName = data.schemeName,
        schemeDescription = data.schemeDescription,
        schemeType = data.schemeType,
        schemeAmount = data.schemeAmount,
        effectAttachmentList = data.effectAttachmentList,
        goodsList = data.goodsList,
        orderAmount = data.schemeAmount,
        warrantyAmount = null,
        depositAmount = null,
        balanceAmount = null,
        estimatedCompletionDays = data.estimatedCompletionDays,
        effectCoverPic = data.effectCoverPic,
        hasChange = data.hasChange,
        renderUrl = data.renderUrl,
        renderingImageDTO = data.renderingImageDTO,
        renderingImageDTOList = data.renderingImageDTOList
    )
}
