/*
 * Lets the user search places with Baidu's PoiSearch inside a chosen city and returns the tapped
 * one to the caller. Each non-empty edit of the search box calls search(). The result listener
 * refills mPoiList in place, skipping hits without coordinates, and refreshes the adapter. Tapping
 * a row returns that POIInfo under the POIINFO key with RESULT_OK. The city text comes from the
 * "NAME" extra or from CitySelectActivity, whose result also reruns the search. The PoiSearch
 * object is created in initView and destroyed in onDestroy.
 */
package com.selmeria.fangxiuge.user

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.Html
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.search.core.PoiInfo
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener
import com.baidu.mapapi.search.poi.PoiCitySearchOption
import com.baidu.mapapi.search.poi.PoiDetailResult
import com.baidu.mapapi.search.poi.PoiDetailSearchResult
import com.baidu.mapapi.search.poi.PoiIndoorResult
import com.baidu.mapapi.search.poi.PoiResult
import com.baidu.mapapi.search.poi.PoiSearch
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.selmeria.base.BaseActivity
import com.selmeria.base.util.EmptyUtil
import com.selmeria.fangxiuge.R
import com.selmeria.fangxiuge.entity.POIInfo

class MapSelectAddressActivity : BaseActivity() {

    companion object {
        /**
         * Request code passed to CitySelectActivity; onActivityResult only applies the returned
         * city when the code matches this value.
         */
        const val REQUEST_CITY_SELECT = 111

        /**
         * Extra key under which the chosen POIInfo is returned, so callers must read the result
         * with this same key.
         */
        const val POIINFO = "POIINFO"

        /**
         * The screen must be started for result, because the selection only comes back through
         * setResult; cancel finishes without setting a result, so the caller sees RESULT_CANCELED.
         */
        fun launch(context: Activity, requestCode: Int) {
            context.startActivityForResult(Intent(context, MapSelectAddressActivity::class.java), requestCode)
        }
    }

    /**
     * POI 查找
     */
    private var poiSearch: PoiSearch? = null

    private lateinit var tvCity: TextView

    private lateinit var mSearch: EditText

    private lateinit var rvPOI: RecyclerView

    private lateinit var adapter: POIAdapter

    /**
     * This same instance is handed to the adapter and is cleared and refilled in place rather than
     * replaced, so notifyDataSetChanged is enough to show new results.
     */
    var mPoiList: MutableList<POIInfo> = mutableListOf()

    override fun getContentViewId(): Int {
        return R.layout.activity_map_select_address
    }

    override fun initView() {

        findViewById<View>(R.id.tv_cancel).setOnClickListener {
            finish()
        }

        tvCity = findViewById(R.id.tv_city)
        tvCity.setOnClickListener {
            CitySelectActivity.launch(this, REQUEST_CITY_SELECT)
        }

        // launch() puts no "NAME" extra, so when started that way tvCity keeps the text it already
        // had.
        val city: String? = intent.getStringExtra("NAME")
        if (!TextUtils.isEmpty(city)) {
            tvCity.text = city
        }

        mSearch = findViewById(R.id.et_search_key)

        rvPOI = findViewById(R.id.rv_poi)
        val layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        rvPOI.layoutManager = layoutManager
        val divider = DividerItemDecoration(rvPOI.context, DividerItemDecoration.VERTICAL)
        val drawable = ContextCompat.getDrawable(rvPOI.context, R.drawable.divider)
        divider.setDrawable(drawable!!)
        rvPOI.addItemDecoration(divider)

        adapter = POIAdapter()
        adapter.setNewInstance(mPoiList)

        // 空view
        adapter.setEmptyView(EmptyUtil.getView(this, "未找到结果"))
        rvPOI.adapter = adapter

        adapter.setOnItemClickListener { _, _, position ->
            run {
                val data = Intent()
                // The position indexes mPoiList, which stays in step with the rows because results
                // are written into this same list.
                data.putExtra(POIINFO, mPoiList[position])
                setResult(Activity.RESULT_OK, data)
                finish()
            }
        }

        initBaiduSearch()

        //增加监听
        mSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Emptying the box returns early, so the previous results stay listed instead of
                // being cleared.
                if (s == null || s.length <= 0) {
                    return
                }
                // A new request is issued on every non-empty change, one per typed character.
                search()
            }
        })

    }

    /**
     * The city is read from tvCity at call time, so results are limited to whatever city is
     * currently shown, and at most 20 rows come back per request.
     */
    private fun search() {
        // 在所选城市内按关键字检索，每页 20 条
        poiSearch?.searchInCity(PoiCitySearchOption()
            .city(tvCity.text.toString())
            .keyword(mSearch.text.toString())
            .pageCapacity(20))
    }

    private fun initBaiduSearch() {
        // Created before the text watcher is attached, so the safe call in search() has a search
        // object as soon as typing begins.
        poiSearch = PoiSearch.newInstance()
        poiSearch?.setOnGetPoiSearchResultListener(object : OnGetPoiSearchResultListener {
            override fun onGetPoiResult(poiResult: PoiResult) {
                // Clearing first means an empty or failed response leaves an empty list, which
                // shows the empty view.
                mPoiList.clear()

                // For example, 20 hits of which 3 lack a location give 17 rows; a null or empty
                // result shows a toast instead.
                if (poiResult.allPoi != null && poiResult.allPoi.isNotEmpty()) {
                    for (i in poiResult.allPoi.indices) {
                        val poi: PoiInfo = poiResult.allPoi[i]
                        // Hits without coordinates, such as transit lines, can't be placed.
                        if (poi.location == null) continue

                        mPoiList.add(POIInfo(poi.address, poi.name,
                            poi.city, LatLng(poi.location.latitude, poi.location.longitude)))
                    }
                } else {
                    showToast("抱歉，未找到结果")
                }

                // Runs on the empty path as well, so the old rows disappear and the empty view
                // appears.
                adapter.notifyDataSetChanged()
            }

            // These detail and indoor callbacks are required by the listener interface; only city
            // searches are issued here, so they do nothing.
            override fun onGetPoiDetailResult(poiDetailResult: PoiDetailResult?) {}

            override fun onGetPoiDetailResult(poiDetailSearchResult: PoiDetailSearchResult?) {}

            override fun onGetPoiIndoorResult(poiIndoorResult: PoiIndoorResult?) {}
        })
    }

    override fun initData() {
    }

    override fun onDestroy() {
        super.onDestroy()
        // 销毁 POI 检索
        poiSearch?.destroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Checking RESULT_OK first means backing out of city selection leaves the city and the
        // current results untouched.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CITY_SELECT) {
                // The new city is searched at once with the current keyword, even when the box is
                // empty.
                tvCity.text = data!!.getStringExtra("CITY_NAME")

                search()
            }
        }
    }

    class POIAdapter : BaseQuickAdapter<POIInfo, BaseViewHolder>(R.layout.item_poi_address) {
        override fun convert(holder: BaseViewHolder, item: POIInfo) {
            // Shows the name in blue, followed by the address.
            holder.setText(R.id.tv_address, Html.fromHtml("<font color='#2c85f4'>${item.name}</font>  ${item.address}"))
        }
    }

}
