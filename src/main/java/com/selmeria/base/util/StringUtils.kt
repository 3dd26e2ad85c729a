package com.selmeria.base.util

object StringUtils {

    /**
     * A mainland mobile number: 11 digits starting with 13 to 19.
     */
    @JvmStatic
    fun checkPhoneNumber(phone: String): Boolean {
        return Regex("^1[3-9]\\d{9}$").matches(phone)
    }
}
