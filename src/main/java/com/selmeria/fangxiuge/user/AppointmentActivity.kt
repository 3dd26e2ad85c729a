/*
 * Collects a home-repair appointment from the user and posts it as a new order. initData starts
 * four independent requests: repair categories, the province/city/district tree, real-name
 * verification and the service-range tip. Their completion order is not fixed. The user then picks
 * repair areas in a multi-select dialog and an address on SelectLocationActivity, which returns to
 * onActivityResult under request code 111. There the picked names are turned into area codes using
 * the tree. commitData checks the form, merges the house number into addressDetail and posts
 * everything, opening the detail screen on success.
 */
package com.selmeria.fangxiuge.user

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.entity.node.BaseNode
import com.selmeria.base.AppConfig
import com.selmeria.base.BaseActivity
import com.selmeria.base.entity.BaseMultiNode
import com.selmeria.base.entity.LoginInfoUtil
import com.selmeria.base.http.HttpManager
import com.selmeria.base.http.RxResult
import com.selmeria.base.http.callback.RxCallback
import com.selmeria.base.util.CheckPermissionUtil
import com.selmeria.base.widget.MultiSelectDialog
import com.selmeria.fangxiuge.R
import com.selmeria.fangxiuge.entity.AddressDTO
import com.selmeria.fangxiuge.entity.AreaVO
import com.selmeria.fangxiuge.entity.BizDictVO
import com.selmeria.fangxiuge.entity.FileDTO
import com.selmeria.fangxiuge.entity.SysConfigReservationAreaRangeDTO
import com.selmeria.fangxiuge.entity.UserOrderExtraDTO
import com.selmeria.fangxiuge.entity.VertifyUser
import com.selmeria.fangxiuge.util.CustomerService
import com.selmeria.fangxiuge.util.FLowLayoutUtil
import com.selmeria.fangxiuge.util.LocationUtil

class AppointmentActivity : BaseActivity() {
    private lateinit var tvAddress: TextView
    private lateinit var tvProject1: TextView
    private lateinit var tvGetLocation: TextView
    private lateinit var tvCommit: TextView
    private lateinit var etAddressNo: EditText
    private lateinit var layoutFlow: RecyclerView
    lateinit var etName: EditText
    private lateinit var etPhone: EditText
    private lateinit var etDesc: EditText

    /**
     * getBizData refills these four lists by partitioning its response on bizTypeSmall 101 to 104;
     * bizList2 supplies the repair-area choices for the dialog and for preselection.
     */
    private val bizList1: MutableList<BizDictVO> = mutableListOf()
    val bizList2: MutableList<BizDictVO> = mutableListOf()
    private val bizList3: MutableList<BizDictVO> = mutableListOf()
    private val bizList4: MutableList<BizDictVO> = mutableListOf()
    /**
     * areaTrees, cityLists and districtLists are index-aligned: cityLists[i] holds the children of
     * areaTrees[i], and districtLists[i][j] holds the children of cityLists[i][j]. LocationUtil
     * resolves codes against this shape.
     */
    val areaTrees: MutableList<AreaVO> = mutableListOf()
    val cityLists: MutableList<MutableList<AreaVO>> = mutableListOf()
    val districtLists: MutableList<MutableList<MutableList<AreaVO>>> = mutableListOf()
    /**
     * Ids of the chosen repair areas, sent as repairAreaIds. The dialog result or the preselection
     * in getBizData clears and rebuilds it, and the dialog uses it to pre-check entries.
     */
    val repairAreaIds: MutableList<Int> = mutableListOf()

    companion object {
        // With no extras, initView falls back to reservedWay 0, a null scheme id and an empty
        // preselection list.
        fun launch(context: Context) {
            val intent = Intent(context, AppointmentActivity::class.java)
            context.startActivity(intent)
        }

        // 带预约方式、预约方案ID和预选修缮区域启动
        fun launch(context: Context, type: Int, id: String, areaList: ArrayList<Int>) {
            val intent = Intent(context, AppointmentActivity::class.java)
            // The keys TYPE, ID and DATA must match the ones initView reads.
            intent.putExtra("TYPE", type)
            intent.putExtra("ID", id)
            intent.putIntegerArrayListExtra("DATA", areaList)
            context.startActivity(intent)
        }
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_appointment
    }

    /**
     * The same list object is passed to the file grid renderer and later posted as siteMediaUrls.
     */
    private var fileList: MutableList<FileDTO> = mutableListOf()
    private var reservedWay: Int = 0
    private var reservedSchemeId: String? = null
    internal var outAreaList: ArrayList<Int> = arrayListOf()// 预选修缮区域ID
    /**
     * Stays null until a location result with province, city and district names arrives, and
     * commitData refuses to submit while it is null or empty.
     */
    private var addressDetail: AddressDTO? = null

    override fun initView() {
        LocationUtil.setPrivacy()

        reservedWay = intent.getIntExtra("TYPE", 0)
        reservedSchemeId = intent.getStringExtra("ID")
        // getIntegerArrayListExtra returns null when DATA is absent, so an empty list stands in
        // and the preselection step in getBizData is skipped.
        outAreaList = intent.getIntegerArrayListExtra("DATA") ?: arrayListOf()

        findViewById<View>(R.id.iv_back).setOnClickListener {
            finish()
        }
        etName = findViewById(R.id.et_name)
        etPhone = findViewById(R.id.et_phone)
        etAddressNo = findViewById(R.id.et_address_no)
        tvAddress = findViewById(R.id.tv_address)
        tvProject1 = findViewById(R.id.tv_project1)
        tvGetLocation = findViewById(R.id.tv_get_location)
        tvCommit = findViewById(R.id.tv_commit)
        etDesc = findViewById(R.id.et_desc)
        layoutFlow = findViewById(R.id.layout_flow)

        etPhone.setText(LoginInfoUtil.getLoginInfo().phone)

        tvProject1.setOnClickListener {
            hideIM()
            val dataList: MutableList<BaseNode> = mutableListOf()
            // The dialog opens only once getBizData has loaded at least one 102 entry; the
            // keyboard is hidden first either way.
            if (bizList2.isEmpty()) return@setOnClickListener
            bizList2.forEach {
                val baseNode = BaseMultiNode(
                    0, it, it.name, null
                )
                baseNode.isChecked = repairAreaIds.contains(it.id)
                dataList.add(baseNode)
            }
            MultiSelectDialog.showDialog(this, "选择修缮区域", dataList,
                object : MultiSelectDialog.OnDialogListener {
                    override fun onReceiveDialog(data: List<Any>) {
                        val list: MutableList<BizDictVO> = mutableListOf()
                        // The selection is replaced, not merged. Only BizDictVO items are kept,
                        // and an empty result clears both the ids and the label text.
                        repairAreaIds.clear()
                        if (data.isNotEmpty()) {
                            data.forEach {
                                if (it is BizDictVO) {
                                    list.add(it)
                                    repairAreaIds.add(it.id)
                                }
                            }
                        }
                        // Names are joined with "、". For example, A, B and C give "A、B、C".
                        tvProject1.text = list.mapIndexed { index, bizDictVO ->
                            bizDictVO.name + if (bizDictVO != list.last()) "、" else ""
                        }.joinToString("")
                    }
                })
        }
        // This and the address label both open SelectLocationActivity with request code 111, and
        // only after location permission is granted; onActivityResult handles the returned
        // address.
        tvGetLocation.setOnClickListener {
            CheckPermissionUtil.checkLocationPermission(
                this,
                object : CheckPermissionUtil.CheckPermissionListener {
                    override fun onSuccess() {
                        SelectLocationActivity.launch(this@AppointmentActivity, 111)
                    }
                }
            )
        }
        tvAddress.setOnClickListener {
            hideIM()
            CheckPermissionUtil.checkLocationPermission(
                this,
                object : CheckPermissionUtil.CheckPermissionListener {
                    override fun onSuccess() {
                        SelectLocationActivity.launch(this@AppointmentActivity, 111)
                    }
                }
            )
        }
        FLowLayoutUtil.renderFileGridList(this, layoutFlow, true, 1, fileList)
        tvCommit.setOnClickListener {
            commitData()
        }
        findViewById<View>(R.id.iv_call).setOnClickListener {
            CustomerService.showCustomerDialog(this)
        }
    }

    /**
     * Repair categories are requested with bizTypeLarge "1"; the progress flag passed to
     * RxCallback is false here.
     */
    private fun getBizData() {
        val params = mutableMapOf<String, Any>()
        params["bizTypeLarge"] = "1"
        HttpManager.doGet(AppConfig.Api.GET_BIZ_DICT, params,
            object : RxCallback(this, false) {
                override fun onSuccess(rxResult: RxResult) {
                    val list: MutableList<BizDictVO> =
                        rxResult.getList(Array<BizDictVO>::class.java)
                    renderBizList(list)
                    // Preselection has to wait for this response because bizList2 is empty before
                    // it. Ids in outAreaList with no match in bizList2 are dropped, and the label
                    // follows bizList2 order rather than outAreaList order.
                    if (outAreaList.isNotEmpty()) {
                        val dataList: MutableList<BizDictVO> = mutableListOf()
                        repairAreaIds.clear()
                        bizList2.forEach {
                            if (outAreaList.contains(it.id)) {
                                dataList.add(it)
                                repairAreaIds.add(it.id)
                            }
                        }
                        tvProject1.text = dataList.mapIndexed { index, bizDictVO ->
                            bizDictVO.name + if (bizDictVO != dataList.last()) "、" else ""
                        }.joinToString("")
                    }
                }

                override fun onError(errorCode: Int, errorMsg: String) {
                    showToast(errorMsg)
                }
            })
    }

    private fun getAreaData() {
        val params = mutableMapOf<String, Any>()
        HttpManager.doGet(AppConfig.Api.GET_AREA_TREE, params,
            object : RxCallback(this, false) {
                override fun onSuccess(rxResult: RxResult) {
                    val list: MutableList<AreaVO> =
                        rxResult.getList(Array<AreaVO>::class.java)
                    // All three lists are cleared together before refilling so that a repeat load
                    // cannot leave stale entries that break the index alignment.
                    areaTrees.clear()
                    cityLists.clear()
                    districtLists.clear()
                    areaTrees.addAll(list)
                    list.forEach {
                        val cities: MutableList<AreaVO> = mutableListOf()
                        val districtsByCity: MutableList<MutableList<AreaVO>> = mutableListOf()
                        // A province without children still adds an empty city list and an empty
                        // district list, so index i stays aligned across the three lists.
                        if (!it.children.isNullOrEmpty()) {
                            it.children.forEach { city ->
                                cities.add(city)
                                val districts: MutableList<AreaVO> = mutableListOf()
                                if (!city.children.isNullOrEmpty()) {
                                    city.children.forEach { district ->
                                        districts.add(district)
                                    }
                                }
                                // districts is added even when empty, keeping districtLists[i][j]
                                // aligned with cityLists[i][j].
                                districtsByCity.add(districts)
                            }
                        }
                        cityLists.add(cities)
                        districtLists.add(districtsByCity)
                    }
                }

                override fun onError(errorCode: Int, errorMsg: String) {
                    showToast(errorMsg)
                }
            })
    }

    // 获取认证
    private fun getCertificationData() {
        val params = mutableMapOf<String, Any>()
        params["userId"] = LoginInfoUtil.getLoginInfo().userId
        HttpManager.doGet(AppConfig.Api.GET_APPROVE_REAL_NAME_VERIFY, params,
            object : RxCallback(this, false) {
                override fun onSuccess(rxResult: RxResult) {
                    val data = rxResult.getData(VertifyUser::class.java)
                    // The name field is prefilled only when verificationStatus is 2 and realName
                    // is not blank; otherwise the user types it.
                    if (data.verificationStatus == 2 && !data.realName.isNullOrBlank()) {
                        etName.setText(data.realName)
                    }
                }

                override fun onError(errorCode: Int, errorMsg: String) {
                    showToast(errorMsg)
                }
            })
    }

    /**
     * The four requests run independently, and each success handler writes only its own views and
     * lists.
     */
    override fun initData() {
        getBizData()
        getAreaData()
        getCertificationData()
        getReserveAreaRange()
    }

    // 获取预约范围
    private fun getReserveAreaRange() {
        val params = mutableMapOf<String, Any>()
        HttpManager.doGet(AppConfig.Api.GET_RESERVATION_AREA_RANGE_SET, params,
            object : RxCallback(this, false) {
                override fun onSuccess(rxResult: RxResult) {
                    val list = rxResult.getList(Array<SysConfigReservationAreaRangeDTO>::class.java)
                    // The tip appears only when at least one range entry exists. The kilometre
                    // figure comes from the first entry's rangelimit divided by 1000 (5000 gives
                    // 5), while the names of all entries are joined with "、".
                    if (!list.isNullOrEmpty()) {
                        findViewById<View>(R.id.view_tip).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_tips).text =
                            "当前服务范围仅覆盖至【网点】附近${list[0].rangelimit / 1000}公里范围内，其它区域暂未开通。目前开通网点为【${
                                list.mapIndexed { index, dto -> dto.areaName + if (dto != list.last()) "、" else "" }.joinToString("")
                            }】可点击定位查看更多网点信息。"
                    } else {
                        findViewById<View>(R.id.view_tip).visibility = View.GONE
                    }
                }

                override fun onError(errorCode: Int, errorMsg: String) {
                    showToast(errorMsg)
                }
            })
    }


    /**
     * Entries whose bizTypeSmall is not 101 to 104 are dropped, and earlier contents are cleared
     * first.
     */
    private fun renderBizList(list: List<BizDictVO>) {
        bizList1.clear()
        bizList2.clear()
        bizList3.clear()
        bizList4.clear()
        list.forEach {
            when (it.bizTypeSmall) {
                101 -> {
                    bizList1.add(it)
                }
                102 -> {
                    bizList2.add(it)
                }
                103 -> {
                    bizList3.add(it)
                }
                104 -> {
                    bizList4.add(it)
                }
            }
        }
    }

    // 提交数据
    private fun commitData() {
        // The checks run in order, and the first failure shows its toast and stops. For the phone,
        // only blankness and a length of exactly 11 characters are checked.
        if (etName.text.toString().isBlank()) {
            showToast("请输入姓名")
            return
        } else if (etPhone.text.toString().isBlank()) {
            showToast("电话号码不能为空")
            return
        } else if (etPhone.text.toString().length != 11) {
            showToast(R.string.tip_phonewrong)
            return
        } else if (addressDetail == null || addressDetail!!.isEmpty()) {
            showToast("请选择地址")
            return
        } else if (etAddressNo.text.toString().isBlank()) {
            showToast("请填写门牌号")
            return
        }
        // The house number is written into addressDetail before it is posted, so both
        // addressDetail and the separate address field go out with the current input.
        addressDetail!!.detail = etAddressNo.text.toString()
        val params = mutableMapOf<String, Any>()
        params["userId"] = LoginInfoUtil.getLoginInfo().userId
        params["phone"] = etPhone.text.trim().toString()
        params["userName"] = etName.text.trim().toString()
        params["addressDetail"] = addressDetail!!
        params["address"] = addressDetail!!.address
        params["repairProblem"] = etDesc.text.trim().toString()  // 房修问题
        params["repairAreaIds"] = repairAreaIds // 修缮区域ID
        params["siteMediaUrls"] = fileList  // 资料附件
        // userOrderExtra is sent only when a nonblank scheme id came in through the ID extra.
        if (!reservedSchemeId.isNullOrBlank()) {
            val dto = UserOrderExtraDTO(reservedSchemeId, null, null)
            params["userOrderExtra"] = dto
        }
        params["reservedWay"] = reservedWay  // 预约方式

        HttpManager.doPostJson(AppConfig.Api.POST_CREATE_ORDER, params,
            object : RxCallback(this, true) {
                override fun onSuccess(rxResult: RxResult) {
                    val data = rxResult.data
                    // The detail screen receives the raw response data. The form is then finished
                    // so that back navigation skips it.
                    AppointmentDetailActivity.launch(this@AppointmentActivity, data)
                    finish()
                }

                override fun onError(errorCode: Int, errorMsg: String) {
                    showToast(errorMsg)
                }
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A null result intent, for example when the picker returns without data, leaves the
        // current address untouched.
        if (data == null) return
        if (requestCode == 111 && resultCode == Activity.RESULT_OK) {
            val addressDetailVO = data.getParcelableExtra<AddressDTO>(SelectLocationActivity.ADDRESS_DTO)
            val resultName = data.getStringExtra("ADDRESS")
            // If any of the three names is missing, the earlier addressDetail and label stay as
            // they were.
            if (addressDetailVO != null &&
                addressDetailVO.provinceName != null &&
                addressDetailVO.cityName != null &&
                addressDetailVO.districtName != null
            ) {
                // Codes are resolved as a chain: the province code limits the city lookup, and the
                // city code limits the district lookup. Each lookup reads areaTrees, cityLists and
                // districtLists as they stand when the result arrives, and any code may come back
                // null.
                val provinceCode: String? = LocationUtil.getProvinceCode(
                    addressDetailVO.provinceName,
                    areaTrees
                )
                val cityCode: String? = LocationUtil.getCityCode(
                    addressDetailVO.cityName,
                    cityLists,
                    provinceCode
                )
                val districtCode: String? = LocationUtil.getDistrictCode(
                    addressDetailVO.districtName,
                    districtLists,
                    cityCode
                )
                // The last field is null here; commitData fills in the house number as the detail
                // just before posting.
                addressDetail = AddressDTO(
                    provinceCode,
                    addressDetailVO.provinceName,
                    cityCode,
                    addressDetailVO.cityName,
                    districtCode,
                    addressDetailVO.districtName,
                    resultName,
                    null
                )
                // The label shows the ADDRESS extra, which is also stored as the address string in
                // addressDetail.
                tvAddress.text = resultName
            }
        }
    }
}
