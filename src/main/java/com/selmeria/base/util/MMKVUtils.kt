package com.selmeria.base.util

import com.tencent.mmkv.MMKV

/**
 * Key-value store of the app, on MMKV's default instance.
 */
class MMKVUtils private constructor() {

    // Looked up on each call, so a new initialization of MMKV is picked up.
    private val mmkv: MMKV
        get() = MMKV.defaultMMKV()

    fun encode(key: String, value: String) {
        mmkv.encode(key, value)
    }

    fun encode(key: String, value: Int) {
        mmkv.encode(key, value)
    }

    fun encode(key: String, value: Boolean) {
        mmkv.encode(key, value)
    }

    fun decodeString(key: String): String? {
        return mmkv.decodeString(key)
    }

    fun decodeInt(key: String, defaultValue: Int): Int {
        return mmkv.decodeInt(key, defaultValue)
    }

    fun decodeBool(key: String, defaultValue: Boolean): Boolean {
        return mmkv.decodeBool(key, defaultValue)
    }

    fun removeValue(key: String) {
        mmkv.removeValueForKey(key)
    }

    companion object {
        private val instance = MMKVUtils()

        @JvmStatic
        fun getInstance(): MMKVUtils {
            return instance
        }
    }
}
