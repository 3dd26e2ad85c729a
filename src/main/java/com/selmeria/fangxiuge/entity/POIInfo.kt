/*
 * Holds a map point of interest with its address, city and Baidu LatLng; @Parcelize generates its
 * Parcelable implementation.
 */
package com.selmeria.fangxiuge.entity

import android.annotation.SuppressLint
import android.os.Parcelable

import com.baidu.mapapi.model.LatLng
import kotlinx.parcelize.Parcelize

@Parcelize
@SuppressLint("ParcelCreator")
data class POIInfo(
    val address: String,
    val name: String,
    var city: String,
    var location: LatLng,
) : Parcelable
