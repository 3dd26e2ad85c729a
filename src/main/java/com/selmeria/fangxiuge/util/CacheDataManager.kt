/*
 * Measures and clears the app's internal cache directory and, only when external storage is
 * mounted, its external cache directory as well. getTotalCacheSize sums both trees through the
 * recursive getFolderSize and formats the byte count as megabytes, while clearAllCache walks the
 * same two directories through the recursive deleteDir.
 */
package com.selmeria.fangxiuge.util

import android.content.Context
import android.os.Environment

import java.io.File
import java.math.BigDecimal
import java.math.RoundingMode

object CacheDataManager {
    @JvmStatic
    @Throws(Exception::class)
    fun getTotalCacheSize(context: Context):String{
        var cacheSize = getFolderSize(context.cacheDir);
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            cacheSize += getFolderSize(context.externalCacheDir);
        }
        return getFormatSize(cacheSize);
    }


    @JvmStatic
    @Throws(Exception::class)
    fun getFolderSize(file:File?): Long{
        var size = 0L;
        // Any failure while listing, such as a directory that cannot be read, is printed and the
        // total gathered so far is returned rather than thrown.
        try {
            val fileList = file!!.listFiles();
            for (file in fileList) {
                // 如果下面还有文件
                if (file.isDirectory) {
                    size += getFolderSize(file);
                } else {
                    size += file.length();
                }
            }
        } catch (e: Exception) {
            e.printStackTrace();
        }
        return size;
    }

    @JvmStatic
    fun getFormatSize(size:Long):String{
        // Integer division drops leftover bytes before scaling: 5,243,000 bytes gives 5120 KB,
        // then 5120 / 1024 = 5.00, shown as 5.00M.
        val kiloByte = size / 1024L

        val result = BigDecimal(kiloByte).divide(BigDecimal(1024), 2, RoundingMode.HALF_UP)
        return "${result.toPlainString()}M"
    }

    /**
     * 清除所有缓存
     */
    @JvmStatic
    fun clearAllCache(context:Context){
        deleteDir(context.cacheDir);
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            deleteDir(context.externalCacheDir);
        }
    }

    private fun deleteDir(dir: File?): Boolean {
        if (dir != null && dir.isDirectory) {
            val children = dir.list();
            // Children are deleted depth first, and the first failed deletion stops the walk and
            // returns false, leaving the directory itself in place.
            for (i in children.indices) {
                val success = deleteDir(File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir!!.delete();
    }
}
