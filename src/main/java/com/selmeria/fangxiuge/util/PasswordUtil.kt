/*
 * Remembers the last login phone and a password for each phone in MMKV storage, and checks
 * password strength. saveUserPassWord records the phone as the last user and stores the password
 * under a key formed from a fixed prefix plus that phone; getUserPassword rebuilds the same key to
 * read it back.
 */
package com.selmeria.fangxiuge.util

import com.selmeria.base.util.MMKVUtils

import java.util.regex.Pattern

object PasswordUtil {
    private const val LAST_USER_PHONE = "LAST_USER_PHONE"
    private const val LAST_USER_PASS_WORD = "LAST_USER_PASS_WORD"
    fun getLastUserPhone():String?{
        return MMKVUtils.getInstance().decodeString(LAST_USER_PHONE)
    }


    private fun saveLastUserPhone(phone:String){
        MMKVUtils.getInstance().encode(LAST_USER_PHONE, phone);
    }

    fun saveUserPassWord(phone:String,password:String){
        saveLastUserPhone(phone);
        MMKVUtils.getInstance().encode("$LAST_USER_PASS_WORD$phone", password);
    }

    fun getUserPassword(phone:String?):String?{
        return MMKVUtils.getInstance().decodeString("$LAST_USER_PASS_WORD$phone");
    }

    /**
     * 6-20位，需包含数字、大写字母、小写字母、特殊符号(!@#$%^&*.)中的任意两种组合
     */
    fun validatePassword(password:String?):Boolean{
        // Each of the six alternatives demands two different character kinds through lookaheads
        // and allows 6–20 characters from the listed set: abc123 passes, abcdef fails, and any
        // space or unlisted symbol fails.
        val pattern = Pattern.compile("^(?=.*[a-z])(?=.*[A-Z])[a-zA-Z\\d!@#\$%^&*.]{6,20}" +
                "\$" +
                "|^(?=.*[a-z])(?=.*\\d)[a-zA-Z\\d!@#\$%^&*.]{6,20}\$" +
                "|^(?=.*[a-z])(?=.*[!@#\$%^&*.])[a-zA-Z\\d!@#\$%^&*.]{6,20}\$" +
                "|^(?=.*[A-Z])(?=.*\\d)[a-zA-Z\\d!@#\$%^&*.]{6,20}\$" +
                "|^(?=.*[A-Z])(?=.*[!@#\$%^&*.])[a-zA-Z\\d!@#\$%^&*.]{6,20}\$" +
                "|^(?=.*\\d)(?=.*[!@#\$%^&*.])[a-zA-Z\\d!@#\$%^&*.]{6,20}\$")
        val matcher = pattern.matcher(password)
        return matcher.matches()
    }
}
