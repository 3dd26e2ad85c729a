/*
 * Stores the login result as Gson JSON in MMKV and the user role as an int under a separate key,
 * so login state survives without being held in memory.
 */
package com.selmeria.base.entity

import com.blankj.utilcode.util.GsonUtils
import com.selmeria.base.util.MMKVUtils

object LoginInfoUtil {

    private const val LOGIN_INFO = "LOGIN_INFO"
    private const val LOGIN_ROLE = "LOGIN_ROLE"

    @JvmStatic
    fun saveLoginInfo(data: RegisterOrLoginVO) {
        MMKVUtils.getInstance().encode(LOGIN_INFO, GsonUtils.getGson().toJson(data))
    }

    @JvmStatic
    fun getLoginInfo(): RegisterOrLoginVO {
        val jsonData = MMKVUtils.getInstance().decodeString(LOGIN_INFO)
        // Missing or blank JSON yields a placeholder with empty strings and user type 1, never
        // null.
        if (jsonData.isNullOrBlank()) {
            return RegisterOrLoginVO(
                accessToken = "",
                phone = "",
                userId = "",
                userTypes = arrayListOf(1)
            )
        } else {
            return GsonUtils.getGson().fromJson(jsonData, RegisterOrLoginVO::class.java)
        }

    }

    fun isLogin():Boolean{
        val jsonData = MMKVUtils.getInstance().decodeString(LOGIN_INFO)
        // Only checks that some JSON is stored, not that its token is valid.
        return !jsonData.isNullOrBlank()
    }

    @JvmStatic
    fun clearLoginInfo(){

        // The saved role is not removed here and survives logout.
        MMKVUtils.getInstance().removeValue(LOGIN_INFO)

    }

    @JvmStatic
    fun getUserRole(): Int {
        // Falls back to 1 when no role was saved.
        return MMKVUtils.getInstance().decodeInt(LOGIN_ROLE, 1)
    }

    @JvmStatic
    fun saveUserRole(role: Int) {
        MMKVUtils.getInstance().encode(LOGIN_ROLE,role)
    }

    @JvmStatic
    fun getAccessToken(): String {
        return getLoginInfo().accessToken
    }


}
