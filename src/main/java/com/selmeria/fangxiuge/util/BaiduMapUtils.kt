/*
 * Configures and drives Baidu location and geocoding objects that callers own. createLocOption
 * returns a single-shot, address-resolving option in bd09ll coordinates. The two GeoCoder helpers
 * are meant to be used in order: first register the result listener on a GeoCoder, then start a
 * reverse lookup on it, whose result arrives only through that listener.
 */
package com.selmeria.fangxiuge.util

import com.baidu.location.LocationClientOption
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.search.geocode.GeoCoder
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption

object BaiduMapUtils {
    /*baidu map*/
    @JvmStatic
    fun createLocOption(isBatterySave: Boolean): LocationClientOption {
        val option = LocationClientOption()
        // Battery-saving mode trades accuracy for power; when isBatterySave is false,
        // high-accuracy mode is used instead.
        option.locationMode  = if (isBatterySave) LocationClientOption.LocationMode.Battery_Saving else LocationClientOption.LocationMode.Hight_Accuracy
        option.setCoorType("bd09ll")
        option.setScanSpan(0)//可选，设置发起定位请求的间隔，int类型，单位ms,如果设置为0，则代表单次定位，即仅定位一次
        option.setIsNeedAddress(true)//可选，设置是否使用地址信息
        option.setOnceLocation(true)//可选，设置是否单次定位
        option.setIsNeedLocationDescribe(true)//可选，是否需要位置描述信息
        option.setNeedDeviceDirect(false)//可选，设置是否当手机处于静止时开启方向传感器定位
        option.setLocationNotify(false)//可选，设置是否当GPS有效时按照1S/1次频率输出GPS结果
        option.setIgnoreKillProcess(true)//可选，定位SDK内部是一个SERVICE，并放到了独立进程。设置是否在stop的时候杀死这个进程
        option.SetIgnoreCacheException(false)//可选，设置是否收集CRASH信息
        option.setOpenGnss(true) //可选，设置是否开启Gnss定位
        option.firstLocType = LocationClientOption.FirstLocType.ACCURACY_IN_FIRST_LOC// 设置首次定位模式
        return option
    }

    @JvmStatic
    fun setOnGetGeoCodeResultListener(geoCoder: GeoCoder, listener: OnGetGeoCoderResultListener) {
        geoCoder.setOnGetGeoCodeResultListener(listener)
    }

    /**
     * Returns at once; the address for latLng is delivered asynchronously to whatever listener was
     * set on the same geoCoder.
     */
    @JvmStatic
    fun reverseGeoCodeAndLocation(geoCoder: GeoCoder, latLng: LatLng) {
        val option = ReverseGeoCodeOption()
        option.location(latLng)
        geoCoder.reverseGeoCode(option)
    }
}
