/*
 * Loads the area tree and keeps only its second-level entries as cities. ICU's AlphabeticIndex
 * groups them by pinyin initial, and they are listed flat, with a header on the first city of each
 * group. A 27-letter sidebar built in code maps the touch height to a letter and scrolls the list
 * to that group. Tapping a city returns its name under CITY_NAME with RESULT_OK to the activity
 * that called launch.
 */
package com.selmeria.fangxiuge.user

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.icu.text.AlphabeticIndex
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.selmeria.base.AppConfig
import com.selmeria.base.BaseActivity
import com.selmeria.base.http.HttpManager
import com.selmeria.base.http.RxResult
import com.selmeria.base.http.callback.RxCallback
import com.selmeria.fangxiuge.R
import com.selmeria.fangxiuge.entity.AreaVO
import java.util.Locale

/**
 * 选择城市：城市（地区树的第二级）按拼音首字母分组排列，右侧字母栏快速定位，选中后以 CITY_NAME 返回。
 */
class CitySelectActivity : BaseActivity() {

    /**
     * The same list is handed to the adapter, so filling it in initData and calling
     * notifyDataSetChanged updates the screen, and click positions index it directly.
     */
    private val cities: MutableList<City> = mutableListOf()
    private val adapter = CityAdapter()
    private lateinit var layoutManager: LinearLayoutManager

    override fun getContentViewId(): Int = R.layout.activity_city_select

    @SuppressLint("ClickableViewAccessibility")
    override fun initView() {
        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }
        val rvCity = findViewById<RecyclerView>(R.id.country_lvcountry)
        layoutManager = LinearLayoutManager(this)
        rvCity.layoutManager = layoutManager
        adapter.setNewInstance(cities)
        rvCity.adapter = adapter
        adapter.setOnItemClickListener { _, _, position ->
            setResult(Activity.RESULT_OK, Intent().putExtra("CITY_NAME", cities[position].name))
            finish()
        }

        // 字母栏：按下或滑过某个字母时居中显示该字母，并把列表滚到该字母的第一个城市
        val tvDialog = findViewById<TextView>(R.id.dialog)
        val sideBar = findViewById<LinearLayout>(R.id.sidrbar)
        LETTERS.forEach {
            val tv = TextView(this)
            tv.text = it.toString()
            tv.textSize = 11f
            tv.gravity = Gravity.CENTER
            // A height of 0 with weight 1 gives every letter an equal share of the bar.
            sideBar.addView(tv, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        }
        sideBar.setOnTouchListener { v, event ->
            val index = ((event.y - v.paddingTop) / (v.height - v.paddingTop - v.paddingBottom) * LETTERS.length)
                .toInt().coerceIn(0, LETTERS.length - 1)
            val letter = LETTERS[index].toString()
            if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
                tvDialog.visibility = View.GONE
            } else {
                tvDialog.text = letter
                tvDialog.visibility = View.VISIBLE
                // A letter with no cities leaves the list where it is.
                val position = cities.indexOfFirst { it.letter == letter }
                if (position >= 0) layoutManager.scrollToPositionWithOffset(position, 0)
            }
            // Returning true consumes ACTION_DOWN, which the bar needs in order to keep receiving
            // the move events of the drag.
            true
        }
    }

    override fun initData() {
        HttpManager.doGet(AppConfig.Api.GET_AREA_TREE, mutableMapOf(), object : RxCallback(this, true) {
            override fun onSuccess(result: RxResult) {
                // AlphabeticIndex 按中文拼音把城市分到 A-Z 各组，组内已排好序
                val index = AlphabeticIndex<String>(Locale.CHINA).setUnderflowLabel("#").setOverflowLabel("#")
                // Provinces themselves are not added, and a province with null children adds
                // nothing.
                result.getList(Array<AreaVO>::class.java).forEach { province ->
                    province.children?.forEach { index.addRecord(it.name, it.name) }
                }
                cities.clear()
                // Buckets come in label order, so cities ends up grouped, and each City carries
                // its bucket's label as its letter.
                index.forEach { bucket -> bucket.forEach { cities.add(City(bucket.label, it.data)) } }
                adapter.notifyDataSetChanged()
            }

            override fun onError(errorCode: Int, errorMsg: String?) {
                showToast(errorMsg)
            }
        })
    }

    data class City(val letter: String, val name: String)

    class CityAdapter : BaseQuickAdapter<City, BaseViewHolder>(R.layout.item_city_selecter) {
        override fun convert(holder: BaseViewHolder, item: City) {
            // 每组第一个城市上方显示组的字母
            val position = getItemPosition(item)
            // A header shows at position 0 and wherever the letter changes; for example, letters
            // A, A, B put headers on rows 0 and 2.
            val first = position == 0 || data[position - 1].letter != item.letter
            holder.setText(R.id.tv_title, item.letter).setGone(R.id.tv_title, !first)
                .setText(R.id.tv_name, item.name)
        }
    }

    companion object {
        private const val LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#"

        /**
         * The caller reads CITY_NAME from the result intent in onActivityResult with this
         * requestCode.
         */
        fun launch(activity: Activity, requestCode: Int) {
            activity.startActivityForResult(Intent(activity, CitySelectActivity::class.java), requestCode)
        }
    }
}
