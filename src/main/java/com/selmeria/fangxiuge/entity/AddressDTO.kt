/*
 * Holds an address as province, city and district codes with their names, plus two free-text
 * parts, and makes it Parcelable. writeToParcel and CREATOR.createFromParcel move the eight
 * strings in one fixed order, so the two must change together.
 */
package com.selmeria.fangxiuge.entity

import android.os.Parcel
import android.os.Parcelable

data class AddressDTO(
        val provinceCode: String?,
        val provinceName: String?,
        val cityCode: String?,
        val cityName: String?,
        val districtCode: String?,
        val districtName: String?,
        val desc: String?,
        var detail: String?
) : Parcelable {

    /**
     * Joins desc and detail with no separator; a null part shows up as the text "null".
     */
    val address
        get() = desc + detail

    /**
     * True if any of the province, city or district names is null or empty; codes, desc and detail
     * are not checked.
     */
    fun isEmpty(): Boolean {
        return provinceName.isNullOrEmpty() || cityName.isNullOrEmpty() || districtName.isNullOrEmpty()
    }

    companion object CREATOR : Parcelable.Creator<AddressDTO> {
        override fun createFromParcel(parcel: Parcel): AddressDTO {
            // Reads the values back by position, in the order writeToParcel wrote them; a change
            // of order on either side puts values into the wrong fields.
            return AddressDTO(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<AddressDTO?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(provinceCode)
        parcel.writeString(provinceName)
        parcel.writeString(cityCode)
        parcel.writeString(cityName)
        parcel.writeString(districtCode)
        parcel.writeString(districtName)
        parcel.writeString(desc)
        parcel.writeString(detail)
    }

}
