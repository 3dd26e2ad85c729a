package com.selmeria.base.util

import android.webkit.MimeTypeMap
import java.io.File
import java.util.Locale

object MimeTypeUtils {

    @JvmStatic
    fun getMimeType(file: File): String {
        val type: String?
        val extension = getSuffix(file) ?: return "file/*"
        val mimeTypeMap = MimeTypeMap.getSingleton()
        type = mimeTypeMap.getMimeTypeFromExtension(extension)
        return type ?: "file/*"
    }

    private fun getSuffix(f: File?): String? {
        if (f == null || !f.exists() || f.isDirectory) {
            return null
        }
        val fileName = f.name
        if (fileName == "" || fileName.endsWith(".")) {
            return null
        }
        // The text after the last dot is used, so "a.tar.GZ" gives "gz"; a name with no dot gives
        // null.
        val index = fileName.lastIndexOf(".")
        var suffix: String? = null
        if (index != -1) {
            suffix = fileName.substring(index + 1).lowercase(Locale.US)
        }
        return suffix
    }


}
