/*
 * Holds the server address, the relative request paths and the header values sent with the app's
 * network calls. The Api paths have no leading slash and are meant to follow BASE_URL, which ends
 * in one. getHeader builds a new header map from the device model, the OS release and the app
 * version. It gets the version through the two getters, which read the package info once and then
 * return the value cached in the private fields. Lookup failures are caught and replaced by fixed
 * fallback values instead of being thrown.
 */
package com.selmeria.base

import android.os.Build
import android.text.TextUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.Utils

object AppConfig {

    /**
     * Used by both BASE_URL and the Host header in getHeader, so changing it moves the request
     * target and the header together.
     */
    const val HOST = "api.example"

    const val BASE_URL = "https://$HOST/"

    /**
     * These are relative paths only. Joining BASE_URL with a path such as GET_AREA_TREE puts
     * exactly one slash between host and path, because BASE_URL ends with a slash and none of
     * these paths start with one. The POST_ and GET_ prefixes in the names are labels; nothing
     * here enforces the HTTP method.
     */
    object Api {
        //获取安全公钥
        const val GET_PUBLIC_KEY = "api/house-repair/public/getPublicKey"

        //获取省市区树
        const val GET_AREA_TREE = "api/house-repair/public/area/getTree"

        //获取七牛token
        const val GET_QINIU_UP_TOKEN = "api/house-repair/public/qiniu/getUpToken"

        //发送验证码
        const val POST_SEND_SMS_CODE = "api/house-repair/public/sms/sendVerifyCode"

        //使用验证码注册或登录
        const val POST_REGISTER_OR_LOGIN = "api/house-repair/public/user/registerOrLogin"

        //使用密码登录
        const val POST_PASSWORD_LOGIN = "api/house-repair/public/user/passwordLogin"

        //根据验证码重设密码
        const val POST_RESET_PASSWORD = "api/house-repair/public/user/resetPassword"

        /**
         * This is the prefix for the entries below. The entries above write the same prefix out by
         * hand and add a public segment after it.
         */
        const val BASE_MODULE = "api/house-repair"

        //获取推送数量
        const val GET_PUSH_COUNT = "$BASE_MODULE/pushMsg/count"

        //根据id获取方案详情
        const val GET_SCHEME_DETAIL_BY_ID = "$BASE_MODULE/scheme/getSchemeById"

        //根据订单编号获取方案详情
        const val GET_SCHEME_DETAIL_BY_ORDER_NO = "$BASE_MODULE/orderScheme/getByOrderNo"

        //获取业务字典
        const val GET_BIZ_DICT = "$BASE_MODULE/bizDict/getBizDicts"

        //获取版本信息
        const val GET_NEW_VERSION = "$BASE_MODULE/appVersion/getNewVersion"

        //发起工单
        const val POST_CREATE_ORDER = "$BASE_MODULE/userOrder/createOrder"

        //获取报价方案
        const val GET_SCHEME_FOR_PM = "$BASE_MODULE/scheme/getSchemes4Pm"

        //删除方案tag
        const val POST_DEL_SCHEME_TAG = "$BASE_MODULE/scheme/delSchemeMsg"

        //获取用户工单列表
        const val POST_GET_USER_ORDER = "$BASE_MODULE/userOrder/getOrders"

        //根据工单id获取 工单详情 和 方案信息
        const val GET_ORDER_DETAIL = "$BASE_MODULE/userOrder/orderDetail"

        //获取用户信息
        const val POST_GET_USERINFO = "$BASE_MODULE/getUserInfo"

        //上传用户头像
        const val POST_UPLOAD_USERINFO = "$BASE_MODULE/uploadAvatar"

        //获取实名认证状态
        const val GET_APPROVE_REAL_NAME_VERIFY = "$BASE_MODULE/getRealNameVerificationStatus"

        //管家取消或接单
        const val POST_ACCEPT_ORDER = "$BASE_MODULE/userOrder/acceptOrder"

        const val POST_CANCEL_ORDER = "$BASE_MODULE/userOrder/cancelOrder"

        //提交实名认证
        const val POST_SUBMIT_REAL_NAME_VERIFY = "$BASE_MODULE/submitRealNameVerification"

        //获取工单预约可选区间
        const val GET_RESERVATION_AREA_RANGE_SET = "$BASE_MODULE/getReservationAreaRangeSet"

        //工单列表
        const val POST_GET_WORK_ORDERS = "$BASE_MODULE/workOrder/getOrders"

        //工单跟据工单id 进行操作
        const val POST_WORK_ACCEPT_ORDER = "$BASE_MODULE/workOrder/acceptOrder"

        //跟进 工单
        const val POST_FOLLOW_UP_ORDER = "$BASE_MODULE/workOrder/followUpOrder"
        const val POST_WORK_TERMINATE_ORDER = "$BASE_MODULE/workOrder/terminateOrder"

        const val GET_EXAMPLE_SCHEMES = "$BASE_MODULE/scheme/exampleSchemes"
        const val GET_SIMILAR_SCHEMES = "$BASE_MODULE/scheme/similarSchemes"

        //轮播图
        const val GET_BANNER = "$BASE_MODULE/banner/carousel"

        //装修 阶段 部署
        const val POST_DECORATE_STEP = "$BASE_MODULE/decorate/decorateStep/save"

        //创建签名
        const val POST_CREATE_SIGN = "$BASE_MODULE/userSignature/createSignature"

        const val GET_DELETE_SIGN = "$BASE_MODULE/userSignature/deleteSignature"

        //注销账户
        const val GET_CANCEL_ACCOUNT = "$BASE_MODULE/cancelAccount"

        //查询签名预览
        const val GET_VIEW_SIGN = "$BASE_MODULE/userSignature/getSignature"

        const val GET_KEFU_INFO = "$BASE_MODULE/kefu/info"

        const val POST_GET_EXCELLENT_CASE = "$BASE_MODULE/userExcellentCase/getExcellentCases"

        const val GET_EXCELLENT_CASE_DETAIL = "$BASE_MODULE/userExcellentCase/getExcellentCaseDetail"

        const val GET_SELECT_USER_TYPE = "$BASE_MODULE/user/selectUserType"
        const val POST_ORDER_PAY_OFFLINE = "$BASE_MODULE/orderPay/payOrder/offline"
        const val GET_ORDER_PAY_DETAIL = "$BASE_MODULE/orderPay/getOrderPayDetail"

        const val GET_LIST_WORD_FILED = "$BASE_MODULE/api/contract/listWordField"
        const val POST_RENDER_WORD = "$BASE_MODULE/api/contract/renderWord"
    }

    /**
     * Zero means the code has not been read yet. getVersionCode caches only a positive result, so
     * if the package manager returns zero, the next call looks it up again.
     */
    private var appVersionCode: Int = 0
    /**
     * Empty until getVersionName first runs. Once set, it is returned unchanged for the life of
     * the process.
     */
    private var appVersion: String = ""
    /**
     * Read once, when the object is first initialized, and exposed as a static getter for Java
     * callers.
     */
    @JvmStatic
    val deviceType: String = Build.MODEL

    @JvmStatic
    fun getHeader(): MutableMap<String, String> {
        // A new map is built on every call, so callers can add or remove entries without affecting
        // the headers of later requests.
        val header = HashMap<String, String>()
        header["clientType"] = "Android"
        header["versionCode"] = getVersionCode().toString()
        header["version"] = getVersionName()
        header["deviceType"] = deviceType
        header["sysVersion"] = Build.VERSION.RELEASE
        // Set explicitly to HOST instead of being left to the HTTP client.
        header["Host"] = HOST
        header["Content-Type"] = "application/json"
        // Logs the full header map at error level on every call.
        LogUtils.e("---$header")
        return header
    }

    @JvmStatic
    fun getVersionName(): String {
        if (!TextUtils.isEmpty(appVersion)) {
            return appVersion
        }
        try {
            // versionName can be null; in that case the fallback 1.0.0 is stored, the same as when
            // the lookup throws.
            appVersion = Utils.getApp().packageManager
                .getPackageInfo(Utils.getApp().packageName, 0).versionName ?: "1.0.0"
        } catch (e: Exception) {
            e.printStackTrace()
            appVersion = "1.0.0"
        }
        return appVersion
    }

    @JvmStatic
    fun getVersionCode(): Int {
        if (appVersionCode > 0) {
            return appVersionCode
        }
        try {
            // Any exception stores 1, which is positive, so later calls reuse it instead of
            // retrying the lookup.
            appVersionCode = Utils.getApp().packageManager
                .getPackageInfo(Utils.getApp().packageName, 0).versionCode
        } catch (e: Exception) {
            e.printStackTrace()
            appVersionCode = 1
        }
        return appVersionCode
    }

}
