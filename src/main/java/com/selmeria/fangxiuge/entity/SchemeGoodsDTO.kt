/*
 * Holds one line item of a scheme, such as a material or a discount, and passes it between Android
 * components as a Parcelable. The secondary constructors fill in defaults: a material entry gets
 * expense type 1, and a discount gets expense type 2 with quantity 1. writeToParcel and
 * Creator.createFromParcel must keep the same field order, since a Parcel stores values by
 * position only.
 */
package com.selmeria.fangxiuge.entity

import android.os.Parcel
import android.os.Parcelable

/**
 * 这是个支持序列化的数据传输对象
 */
data class SchemeGoodsDTO(
		val brandName: String?,
		val color: String?,
		var goodsName: String,
		val goodsNo: String?,
		val id: Int?,
		val materialQuality: Int?,
		val model: String?,
		var number: Int,
		val picUrl: String?,
		var price: Double,
		val repairCategory: Int?,
		val repairSubCategory: Int?,
		val description: String,
		val expenseType: Int,
		var unit: String?,
		var brand: String?,
		var series: String?,
		var specs: String?,
		var show: Boolean
) : Parcelable {

	/**
	 * Material entry: sets expense type 1, an empty unit and show false, and leaves the other
	 * optional fields null.
	 */
	constructor(
			/** 材料名称*/
			name: String,
			/** 描述*/
			content: String,
			/** 价格*/
			price: Double,
			/** 数量*/
			number: Int
	) : this(
			null,
			null,
			name,
			null,
			null,
			null,
			null,
			number,
			null,
			price,
			null,
			null,
			content,
			1,
			"",
			null,
			null,
			null,
			false
	)

	// 优惠减免
	constructor(
			price: Double
	) : this(
			null,
			null,
			"优惠减免",
			null,
			null,
			null,
			null,
			1,
			null,
			price,
			null,
			null,
			"",
			2,
			"",
			null,
			null,
			null,
			false
	)

	override fun describeContents(): Int {
		return 0
	}

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeString(brandName)
		parcel.writeString(color)
		parcel.writeString(goodsName)
		parcel.writeString(goodsNo)
		// A nullable Int is written as a flag and then the value, so id 5 writes 1 then 5 and null
		// writes only 0; the reader checks the flag before reading the value.
		if (id == null) {
			parcel.writeInt(0)
		} else {
			parcel.writeInt(1)
			parcel.writeInt(id)
		}
		if (materialQuality == null) {
			parcel.writeInt(0)
		} else {
			parcel.writeInt(1)
			parcel.writeInt(materialQuality)
		}
		parcel.writeString(model)
		parcel.writeInt(number)
		parcel.writeString(picUrl)
		parcel.writeDouble(price)
		if (repairCategory == null) {
			parcel.writeInt(0)
		} else {
			parcel.writeInt(1)
			parcel.writeInt(repairCategory)
		}
		if (repairSubCategory == null) {
			parcel.writeInt(0)
		} else {
			parcel.writeInt(1)
			parcel.writeInt(repairSubCategory)
		}
		parcel.writeString(description)
		parcel.writeInt(expenseType)
		parcel.writeString(unit)
		parcel.writeString(brand)
		parcel.writeString(series)
		parcel.writeString(specs)
		// The Boolean is written as 1 or 0 and read back as true for any nonzero value.
		parcel.writeInt(if (show) 1 else 0)
	}

	class Creator : Parcelable.Creator<SchemeGoodsDTO> {
		override fun createFromParcel(parcel: Parcel): SchemeGoodsDTO {
			// Reads in the exact order of writeToParcel; a null goodsName or description throws
			// here because of !!.
			return SchemeGoodsDTO(
					parcel.readString(),
					parcel.readString(),
					parcel.readString()!!,
					parcel.readString(),
					if (parcel.readInt() == 0) null else parcel.readInt(),
					if (parcel.readInt() == 0) null else parcel.readInt(),
					parcel.readString(),
					parcel.readInt(),
					parcel.readString(),
					parcel.readDouble(),
					if (parcel.readInt() == 0) null else parcel.readInt(),
					if (parcel.readInt() == 0) null else parcel.readInt(),
					parcel.readString()!!,
					parcel.readInt(),
					parcel.readString(),
					parcel.readString(),
					parcel.readString(),
					parcel.readString(),
					parcel.readInt() != 0
			)
		}

		override fun newArray(size: Int): Array<SchemeGoodsDTO?> {
			return arrayOfNulls(size)
		}
	}

	companion object {
		@JvmField
		val CREATOR: Parcelable.Creator<SchemeGoodsDTO> = Creator()
	}

}
