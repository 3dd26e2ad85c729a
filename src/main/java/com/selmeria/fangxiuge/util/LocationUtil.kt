/*
 * Obtains a single device location fix through the Baidu location SDK and maps region names and
 * codes onto a three-level province, city and district tree. getLocation keeps one shared
 * LocationClient in mLocationClient and replaces it on each call; its listener reports the first
 * fix to the caller, then unregisters itself and stops the client. The code lookups match names by
 * substring, and the city and district lookups also require the parent code, so a province code
 * feeds getCityCode and a city code feeds getDistrictCode. The position lookups turn codes back
 * into list indices and fall back to 0.
 */
package com.selmeria.fangxiuge.util

import android.text.TextUtils

import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.blankj.utilcode.util.Utils
import com.selmeria.base.util.ViewUtils
import com.selmeria.fangxiuge.entity.AreaVO

object LocationUtil {
    internal var mLocationClient: LocationClient? = null
    private var locationListener: BDAbstractLocationListener? = null
    fun setPrivacy() {
        // Records privacy consent with the location SDK; it should run before getLocation
        // constructs a LocationClient.
        LocationClient.setAgreePrivacy(true)
    }

    fun getLocation(callback: Listener) {
        // A call inside the fast-click window returns without ever invoking callback.
        if (ViewUtils.isFastClick()) {
            return
        }
        try {
            // A request still waiting for its fix is stopped before its client is replaced.
            mLocationClient?.stop()
            mLocationClient = LocationClient(Utils.getApp())
            //声明LocationClient类实例并配置定位参数
            val locationOption = LocationClientOption()
            locationOption.locationMode = LocationClientOption.LocationMode.Hight_Accuracy //可选，设置定位模式
            //LocationMode.Hight_Accuracy：高精度；
            //LocationMode. Battery_Saving：低功耗；
            //LocationMode. Device_Sensors：仅使用设备；
            locationOption.setCoorType("bd09ll") //可选，设置返回经纬度坐标类型
            //gcj02：国家测绘局标准；
            //bd09ll：百度经纬度标准；
            //bd09：百度墨卡托标准；
            //wgs84：GPS经纬度；
            locationOption.setFirstLocType(LocationClientOption.FirstLocType.ACCURACY_IN_FIRST_LOC) // 设置首次定位模式
            // Although a 1000 ms interval is set, isOnceLocation and the listener's stop limit
            // each request to one reported fix.
            locationOption.scanSpan = 1000 //可选，设置发起定位请求的间隔，int类型，单位ms
            locationOption.setIsNeedAddress(true) //可选，设置是否使用地址信息
            locationOption.isOpenGnss = true //可选，设置是否开启Gnss定位
            locationOption.isLocationNotify = true //可选，设置是否当GPS有效时按照1S/1次频率输出GPS结果
            locationOption.isIgnoreKillProcess = false //可选，定位SDK内部是一个SERVICE，并放到了独立进程。设置是否在stop的时候杀死这个进程
            locationOption.SetIgnoreCacheException(false) //可选，设置是否收集Crash信息
            locationOption.setWifiCacheTimeOut(300000) // 设置wifi缓存时间，5分钟，单位ms
            locationOption.isEnableSimulateGnss = false // 设置是否需要过滤GPS仿真结果
            locationOption.isNeedNewVersionRgc = true //可选，是否使用新版逆地理编码
            locationOption.isOnceLocation = true //可选，设置是否单次定位
            mLocationClient!!.locOption = locationOption
            //声明定位回调监听器
            locationListener = object : BDAbstractLocationListener() {
                override fun onReceiveLocation(bdLocation: BDLocation?) {
                    // The callback runs before cleanup and may receive null, since the SDK's
                    // parameter is nullable.
                    callback.callback(bdLocation)
                    mLocationClient?.unRegisterLocationListener(this)
                    mLocationClient?.stop()
                }
            }
            mLocationClient!!.registerLocationListener(locationListener)
            //启动监听
            mLocationClient?.start()
        } catch (e: Exception) {
            // Failures while building or starting the client are only printed, and callback is
            // then never called.
            e.printStackTrace()
        }
    }

    fun getProvinceCode(province: String, areaTrees: List<AreaVO>): String? {
        for (areaVO in areaTrees) {
            // The match is a substring test and the first hit wins, so a shorter name such as
            // Guangdong finds an entry named Guangdong Province.
            if (areaVO.name.contains(province)) {
                return areaVO.code
            }
        }
        return null
    }

    fun getCityCode(city: String, cityLists: List<List<AreaVO>>, parentCode: String?): String? {
        for (cities in cityLists) {
            for (areaVO in cities) {
                // TextUtils.equals treats two nulls as equal, so a null parentCode matches only
                // entries whose parentCode is also null.
                if (areaVO.name.contains(city) && TextUtils.equals(areaVO.parentCode, parentCode)) {
                    return areaVO.code
                }
            }
        }
        return null
    }

    fun getDistrictCode(district: String, districtLists: List<List<List<AreaVO>>>, parentCode: String?): String? {
        for (districtsByCity in districtLists) {
            for (districts in districtsByCity) {
                for (areaVO in districts) {
                    if (areaVO.name.contains(district) && TextUtils.equals(areaVO.parentCode, parentCode)) {
                        return areaVO.code
                    }
                }
            }
        }
        return null
    }

    fun getProvincePos(provinceCode: String?, areaTrees: List<AreaVO>): Int {
        // A blank code yields 0, just as a code that is not found does, which is the same result
        // as a match on the first entry.
        if (provinceCode.isNullOrBlank()) return 0
        for (i in 0 until areaTrees.size) {
            val areaVO = areaTrees[i]
            // Because contains is used, a code also matches any longer code that includes it, and
            // the earliest such entry wins.
            if (areaVO.code.contains(provinceCode)) {
                return i
            }
        }
        return 0
    }

    fun getCityPos(cityCode: String?, cityLists: List<List<AreaVO>>): Int {
        if (cityCode.isNullOrBlank()) return 0
        for (cities in cityLists) {
            // The index returned is within the inner list that holds the match, not across all
            // lists: for [[A, B], [C, D]], a match on D gives 1.
            for (i in 0 until cities.size) {
                val areaVO = cities[i]
                if (areaVO.code.contains(cityCode)) {
                    return i
                }
            }
        }
        return 0
    }

    fun getDistrictPos(districtCode: String?, districtLists: List<List<List<AreaVO>>>): Int {
        if (districtCode.isNullOrBlank()) return 0
        for (districtsByCity in districtLists) {
            for (districts in districtsByCity) {
                for (i in 0 until districts.size) {
                    val district = districts[i]
                    if (district.code.contains(districtCode)) {
                        return i
                    }
                }
            }
        }
        return 0
    }

    interface Listener {
        fun callback(location: BDLocation?)
    }
}
