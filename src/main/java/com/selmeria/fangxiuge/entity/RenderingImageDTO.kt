/*
 * Carries one rendered image record between Android components through a Parcel. writeToParcel and
 * the CREATOR's createFromParcel must handle the fields in the same sequence, because a Parcel
 * holds no field names. Each nullable Int or Boolean is written as a presence int, followed by its
 * value only when it is present. Strings go through writeString and readString directly. The
 * mutable selected flag is parceled as well.
 */
package com.selmeria.fangxiuge.entity

import android.os.Parcel
import android.os.Parcelable

data class RenderingImageDTO(
    val created: Long,
    val hasPs: Boolean?,
    val img: String?,
    val level: Int?,
    val lightStyleId: Int?,
    val lightStyleName: String?,
    val panoLink: String?,
    val picDetailType: Int?,
    val picId: String?,
    val picType: Int?,
    val roomIndex: Int?,
    val roomName: String?,
    val roomTypeId: Int?,
    var selected: Boolean
) : Parcelable {

    /**
     * Android finds this companion by the name CREATOR to rebuild instances, so every read here
     * has to mirror writeToParcel step for step.
     */
    companion object CREATOR : Parcelable.Creator<RenderingImageDTO> {

        override fun createFromParcel(parcel: Parcel): RenderingImageDTO {
            // Arguments follow constructor order. For each nullable number, the first readInt is
            // the presence flag, and the second read happens only when that flag is non-zero. For
            // example, a null level consumes one int (0), while level 5 consumes two ints (1, 5).
            return RenderingImageDTO(
                parcel.readLong(),
                //接受hasPs可能为null
                if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                parcel.readString(),
                //接收level可能为null
                if (parcel.readInt() == 0) null else parcel.readInt(),
                //接收lightStyleId可能为null
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                //接收picDetailType可能为null
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                //接收picType可能为null
                if (parcel.readInt() == 0) null else parcel.readInt(),
                //接收roomIndex可能为null
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                //接收roomTypeId可能为null
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<RenderingImageDTO?> {
            // The array holds only nulls, and the Parcelable machinery fills it in later.
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        // Zero, because no file descriptors are written.
        return 0
    }

    /**
     * Fields are written in declaration order. Adding, removing or reordering a field means
     * changing createFromParcel the same way, or every later read is shifted.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(created)
        //会有hasPs可能为null的情况
        if (hasPs == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // hasPs is smart-cast to Boolean here, so null, false and true are written as (0), (1,
            // 0) and (1, 1).
            parcel.writeInt(if (hasPs) 1 else 0)
        }
        parcel.writeString(img)
        //会有level可能为null的情况
        if (level == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(level)
        }
        //会有lightStyleId可能为null的情况
        if (lightStyleId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(lightStyleId)
        }
        parcel.writeString(lightStyleName)
        parcel.writeString(panoLink)
        //会有picDetailType可能为null的情况
        if (picDetailType == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(picDetailType)
        }
        parcel.writeString(picId)
        //会有picType可能为null的情况
        if (picType == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(picType)
        }
        //会有roomIndex可能为null的情况
        if (roomIndex == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(roomIndex)
        }
        parcel.writeString(roomName)
        //会有roomTypeId可能为null的情况
        if (roomTypeId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(roomTypeId)
        }
        // selected is stored as 1 or 0, and on reading any non-zero value becomes true.
        parcel.writeInt(if (selected) 1 else 0)
    }
}
