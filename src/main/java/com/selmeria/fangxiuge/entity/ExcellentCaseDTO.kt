/*
 * Carries one showcase renovation case, with before and after photo lists, cost, duration and
 * repair areas. It flattens the case into an Android Parcel so it can pass between components.
 * writeToParcel writes the fields in declaration order, and Creator.createFromParcel reads them
 * back in exactly that order, so the two must change together.
 */
package com.selmeria.fangxiuge.entity

import android.os.Parcel
import android.os.Parcelable

data class ExcellentCaseDTO(
    val afterDecorationPicUrls: List<String>?,
    val beforeDecorationPicUrls: List<String>?,
    val coverPicUrl: String,
    val estimatedCompletionDays: Int,
    val excellentCaseName: String,
    val excellentCaseStatus: Int,
    val id: String,
    val repairAreaIds: String,
    val repairAreaIdList: ArrayList<Int>,
    val schemeAmount: Double,
    val schemeDescription: String,
    val schemeId: String,
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Nullable lists pass straight through, because writeStringList records a null and
        // createStringArrayList returns null.
        parcel.writeStringList(afterDecorationPicUrls)
        parcel.writeStringList(beforeDecorationPicUrls)
        parcel.writeString(coverPicUrl)
        parcel.writeInt(estimatedCompletionDays)
        parcel.writeString(excellentCaseName)
        parcel.writeInt(excellentCaseStatus)
        parcel.writeString(id)
        parcel.writeString(repairAreaIds)
        // Area ids are written as a count followed by each value
        parcel.writeInt(repairAreaIdList.size)
        repairAreaIdList.forEach {
            parcel.writeInt(it)
        }
        parcel.writeDouble(schemeAmount)
        parcel.writeString(schemeDescription)
        parcel.writeString(schemeId)
    }

    class Creator : Parcelable.Creator<ExcellentCaseDTO> {
        override fun createFromParcel(parcel: Parcel): ExcellentCaseDTO {
            // The positional arguments mirror the write order. Each !! relies on the writer having
            // stored a non-null string for that field.
            return ExcellentCaseDTO(
                parcel.createStringArrayList(),
                parcel.createStringArrayList(),
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                ArrayList<Int>().also { list ->
                    val size = parcel.readInt()
                    // Consumes exactly the count written earlier. For example, a size of 3 reads
                    // three ints and leaves the cursor at schemeAmount.
                    repeat(size) {
                        list.add(parcel.readInt())
                    }
                },
                parcel.readDouble(),
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<ExcellentCaseDTO?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ExcellentCaseDTO> = Creator()
    }

}
