/*
 * Describes one preview item as a URL plus a video flag. It is parcelled as an int flag followed
 * by the string.
 */
package com.selmeria.fangxiuge.entity

import android.os.Parcel
import android.os.Parcelable

data class FilePreviewVO(
    val isVideo: Boolean, // 是否是视频
    val url: String
) : Parcelable {
    /**
     * Defaults isVideo to false, so callers that pass only a URL get a non-video entry.
     */
    constructor(url: String) : this(false, url)

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The Boolean is stored as 1 or 0, and on reading any nonzero int means true.
        parcel.writeInt(if (isVideo) 1 else 0)
        parcel.writeString(url)
    }

    class Creator : Parcelable.Creator<FilePreviewVO> {
        override fun createFromParcel(parcel: Parcel): FilePreviewVO {
            return FilePreviewVO(parcel.readInt() != 0, parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<FilePreviewVO?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FilePreviewVO> = Creator()
    }

}
