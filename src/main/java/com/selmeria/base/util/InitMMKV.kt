package com.selmeria.base.util

import android.content.Context
import com.tencent.mmkv.MMKV

object InitMMKV {

    /**
     * Must run before any MMKVUtils call; the application does it in onCreate.
     */
    @JvmStatic
    fun init(context: Context) {
        MMKV.initialize(context)
    }
}
