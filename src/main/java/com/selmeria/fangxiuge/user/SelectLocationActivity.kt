/*
 * Lets the user pick a point on a map and returns it to the caller as an address text, a LatLng
 * and an AddressDTO. initView embeds a MapView and schedules a device-location request that
 * centres the map; whenever a map move finishes, the map centre is reverse geocoded, and setData
 * refreshes the shown address, the search field, mLatLng and mAddress while addressDTO is rebuilt.
 * initData loads service-area circles, draws them and keeps them in
 * sysConfigReservationAreaRangeDTOList. The confirm button accepts the current point only if it
 * has an address, an AddressDTO and falls inside one of those circles. A place chosen in
 * MapSelectAddressActivity comes back through onActivityResult.
 */
package com.selmeria.fangxiuge.user

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Handler
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.baidu.location.BDLocation
import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.BitmapDescriptorFactory
import com.baidu.mapapi.map.CircleOptions
import com.baidu.mapapi.map.MapStatus
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.MapView
import com.baidu.mapapi.map.MarkerOptions
import com.baidu.mapapi.map.OverlayOptions
import com.baidu.mapapi.map.Stroke
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.search.core.SearchResult
import com.baidu.mapapi.search.geocode.GeoCodeResult
import com.baidu.mapapi.search.geocode.GeoCoder
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult
import com.baidu.mapapi.utils.DistanceUtil
import com.selmeria.base.AppConfig
import com.selmeria.base.BaseActivity
import com.selmeria.base.http.HttpManager
import com.selmeria.base.http.RxResult
import com.selmeria.base.http.callback.RxCallback
import com.selmeria.base.widget.NIOSDialog
import com.selmeria.fangxiuge.R
import com.selmeria.fangxiuge.entity.AddressDTO
import com.selmeria.fangxiuge.entity.POIInfo
import com.selmeria.fangxiuge.entity.SysConfigReservationAreaRangeDTO
import com.selmeria.fangxiuge.util.BaiduMapUtils
import com.selmeria.fangxiuge.util.LocationUtil
import java.util.ArrayList
import java.util.LinkedHashMap

class SelectLocationActivity : BaseActivity() {

    internal var mBaiduMapView: MapView? = null
    private lateinit var mKeyWorldsEt: EditText
    internal var mLatLng: LatLng? = null
    internal var mAddress: String? = null
    private lateinit var mTipTv: TextView
    /**
     * When true, the next finished map move skips reverse geocoding and consumes the flag, and
     * reverse geocode results are ignored.
     */
    private var isBack = false

    /**
     * Only the reverse geocode callback assigns this, so it describes the last geocoded map
     * centre, not a place chosen by search.
     */
    private var addressDTO: AddressDTO? = null

    /**
     * Starts empty, so until initData succeeds isValidPoint accepts every point.
     */
    internal val sysConfigReservationAreaRangeDTOList:MutableList<SysConfigReservationAreaRangeDTO> =ArrayList()

    override fun getContentViewId(): Int = R.layout.activity_select_location

    override fun initView() {
        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }

        mKeyWorldsEt = findViewById(R.id.et_search_key)
        mKeyWorldsEt.setOnClickListener {
            // The picked place is delivered to onActivityResult under REQUEST_MAP_SELECT.
            MapSelectAddressActivity.launch(this,REQUEST_MAP_SELECT)
        }

        val btnOk = findViewById<Button>(R.id.setbtn)
        val requestLocationButton = findViewById<Button>(R.id.resetbtn)
        mTipTv = findViewById(R.id.tip_text)
        val relativeAdd = findViewById<RelativeLayout>(R.id.relative_add)

        requestLocationButton.setOnClickListener { requestLocation() }
        btnOk.setOnClickListener {
            val address = mAddress
            val latLng = mLatLng
            // A latitude or longitude of exactly 0.0 is treated as an unresolved position, the
            // same as a missing one.
            if (address == null || latLng == null || latLng.latitude == 0.0 || latLng.longitude == 0.0) {
                showToast("地理位置解析失败，请重试")
            } else if(addressDTO==null){
                showToast("地理位置解析失败，请重试")
            }else if(!isValidPoint(latLng,sysConfigReservationAreaRangeDTOList)){
                NIOSDialog.Builder(this)
                    .setMessage("您的位置暂未开通服务，可手动切换至其它已覆盖区域。")
                    .setPositiveButton("确定") { dialog, _ ->
                        dialog.dismiss()
                    }
                    .create().show()
            } else {
                val intent = Intent()
                // After setData, mTipTv shows mAddress, so this normally carries the same text.
                intent.putExtra("ADDRESS",mTipTv.text.toString())
                intent.putExtra("LAT_LNG", latLng)
                intent.putExtra(ADDRESS_DTO,addressDTO)
                setResult(Activity.RESULT_OK, intent)
                finish()

            }
        }

        // The MapView is built in code and put into fl_layout_map rather than inflated from the
        // layout.
        mBaiduMapView = MapView(this)
        val layoutMap = findViewById<FrameLayout>(R.id.fl_layout_map)
        layoutMap.addView(mBaiduMapView)
        // Move the map's third child view into the relative_add container
        val moreBtn = mBaiduMapView!!.getChildAt(2)
        mBaiduMapView!!.removeViewAt(2)
        relativeAdd.addView(moreBtn)

        initBaiduSearch()

        val h = Handler(mainLooper)
        // The first location request runs after this 1000 ms delay plus requestLocation's own 100
        // ms, about 1.1 s after initView.
        h.postDelayed({ requestLocation() }, 1000)
    }


    private fun requestLocation() {
        val handler = Handler(mainLooper)
        handler.postDelayed({
            LocationUtil.getLocation(object : LocationUtil.Listener {
                override fun callback(location: BDLocation?) {
                    // Every fix recentres the map; the finished animation then triggers the
                    // reverse geocode, which fills the address fields for the new centre.
                    animateMapStatus(LatLng(location!!.latitude, location.longitude))

                    // Only the first fix, while mLatLng is still null, writes the raw location
                    // address directly; later fixes rely on reverse geocoding.
                    if (mLatLng == null) {
                        mLatLng = LatLng(location.latitude, location.longitude)
                        mAddress = location.addrStr
                        setData(mAddress, mAddress, mLatLng)
                    }
                }

            })

        }, 100)
    }

    internal fun animateMapStatus(latLng: LatLng) {
        mBaiduMapView!!.map.animateMapStatus(MapStatusUpdateFactory.newMapStatus(MapStatus.Builder().target(LatLng(latLng.latitude, latLng.longitude)).build()))
    }

    private fun initBaiduSearch() {
        // 开启定位图层
        mBaiduMapView!!.map.isMyLocationEnabled = true
        // One GeoCoder serves the listener below and every reverse geocode request from the
        // map-finish callback.
        val geoCoder = GeoCoder.newInstance()!!
        BaiduMapUtils.setOnGetGeoCodeResultListener(geoCoder, object : OnGetGeoCoderResultListener{
            override fun onGetReverseGeoCodeResult(result: ReverseGeoCodeResult?) {
                if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
                    if (!isBack) {
                        if (result.addressDetail != null) {
                            // Address and name both take the full geocoded address, so the search
                            // field and tip show the same text.
                            setData(result.address,result.address,LatLng(result.location.latitude, result.location.longitude))


                            val province = result.addressDetail.province
                            val city = result.addressDetail.city
                            val area = result.addressDetail.district
                            val street = StringBuilder()
                            if (!result.addressDetail.street.isNullOrEmpty()) {
                                street.append(result.addressDetail.street)
                            }
                            if (!result.addressDetail.streetNumber.isNullOrEmpty()) {
                                street.append(result.addressDetail.streetNumber)
                            }

                            // Codes stay null. The street name and street number are joined into
                            // desc, e.g. a street and a number "12" give the street name
                            // followed by "12".
                            addressDTO = AddressDTO(
                                provinceCode = null,
                                provinceName = province,
                                cityCode = null,
                                cityName = city,
                                districtCode = null,
                                districtName = area,
                                desc = street.toString(),
                                detail = null
                            )
                        } else {
                            // Without address details the texts are blanked but the coordinate is
                            // still stored; addressDTO keeps its previous value.
                            setData("","",LatLng(result.location.latitude, result.location.longitude))
                        }
                    }
                } else {
                    showToast("请换个位置")
                }
            }

            override fun onGetGeoCodeResult(result: GeoCodeResult?) {
            }

        })



        mBaiduMapView?.map?.setOnMapStatusChangeListener(object : BaiduMap.OnMapStatusChangeListener {
            override fun onMapStatusChangeStart(mapStatus: MapStatus) {

            }

            override fun onMapStatusChangeStart(mapStatus: MapStatus, reason: Int) {
            }

            // Runs after user drags and programmatic animations alike, so every map move ends in a
            // reverse geocode of the new centre unless isBack is set.
            override fun onMapStatusChangeFinish(mapStatus: MapStatus) {
                if (isBack) {
                    isBack = false
                    return
                }
                BaiduMapUtils.reverseGeoCodeAndLocation(geoCoder,mapStatus.target)

            }

            override fun onMapStatusChange(mapStatus: MapStatus) {
            }
        })

    }

    /**
     * Shared sink for location, reverse geocode and search results; the last caller wins for both
     * the shown text and mLatLng.
     */
    internal fun setData(address: String?, name: String?, latLng: LatLng?) {
        if (mTipTv.visibility == View.GONE) {
            mTipTv.visibility = View.VISIBLE
        }
        mLatLng = latLng
        mAddress = address
        mTipTv.text = address
        mKeyWorldsEt.setText(name)
    }

    override fun initData() {
        // Fetches the service areas with an empty parameter map; a failure only shows the error
        // message and leaves the previous list in place.
        HttpManager.doGet(AppConfig.Api.GET_RESERVATION_AREA_RANGE_SET,LinkedHashMap(),object : RxCallback(this,false){
            override fun onSuccess(result: RxResult) {
                // A null or empty response clears the list, which makes isValidPoint accept any
                // point again.
                val list = result.getList(Array<SysConfigReservationAreaRangeDTO>::class.java)
                if(list.isNullOrEmpty()){
                    sysConfigReservationAreaRangeDTOList.clear()
                }else{
                    sysConfigReservationAreaRangeDTOList.clear()
                    sysConfigReservationAreaRangeDTOList.addAll(list)
                }

                // Clears all overlays before redrawing so that repeated loads do not stack
                // circles.
                mBaiduMapView?.map?.clear()
                val options: MutableList<OverlayOptions> = mutableListOf()
                sysConfigReservationAreaRangeDTOList.forEach {
                    val circleOptions = CircleOptions().center(LatLng(it.latitude, it.longitude))
                        .radius(it.rangelimit)
                        .fillColor(Color.parseColor("#33000000"))
                        .stroke(Stroke(5, Color.parseColor("#FF4D7BF6")))
                    options.add(circleOptions)

                    val markerOptions = MarkerOptions().position(LatLng(it.latitude, it.longitude))
                        .icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_gcoding_blue))
                    options.add(markerOptions)
                }
                mBaiduMapView?.map?.addOverlays(options)
            }

            override fun onError(errorCode: Int, errorMsg: String) {
                showToast(errorMsg)
            }

        })
    }

    //点是否在圆内
    private fun isValidPoint(mLatLng: LatLng, sysConfigReservationAreaRangeDTOList: MutableList<SysConfigReservationAreaRangeDTO>): Boolean {
        // An empty list means no restriction, so any point passes.
        if(sysConfigReservationAreaRangeDTOList.isEmpty()){
            return true
        }else{
            sysConfigReservationAreaRangeDTOList.forEach {
                // Checks circles in list order and returns on the first hit; e.g. a point 800 m
                // from a centre with rangelimit 1000 passes, while one exactly 1000 m away does
                // not, since the test is strict.
                val distance = DistanceUtil.getDistance(LatLng(it.latitude, it.longitude), mLatLng)
                if(distance < it.rangelimit){
                    return true
                }
            }
        }
        return false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_MAP_SELECT) {
            // Clears the flag so that the upcoming map animation is reverse geocoded.
            isBack = false
            val poiInfo : POIInfo? = data?.getParcelableExtra(MapSelectAddressActivity.POIINFO)
            if (poiInfo!= null) {
                mKeyWorldsEt.setText(poiInfo.name)
                mTipTv.text = poiInfo.address
                // After this delayed animation finishes, the map-finish listener reverse geocodes
                // the centre and setData replaces the POI name and address with the geocoded text.
                Handler(mainLooper).postDelayed({
                    animateMapStatus(LatLng(poiInfo.location.latitude, poiInfo.location.longitude))
                }, 1000)
                // Stores the POI values now so the confirm button can use them before the delayed
                // animation runs; addressDTO is not touched here.
                setData(poiInfo.address,poiInfo.name, LatLng(poiInfo.location.latitude,poiInfo.location.longitude))
            }
        }
    }

    companion object {
        const val REQUEST_MAP_SELECT = 22
        const val ADDRESS_DTO = "ADDRESS_DTO"

        /**
         * The caller receives the result in its onActivityResult under the given code, with the
         * extras ADDRESS, LAT_LNG and ADDRESS_DTO.
         */
        fun launch(context: Activity, code: Int) {
            context.startActivityForResult(Intent(context,SelectLocationActivity::class.java),code)
        }
    }
}
