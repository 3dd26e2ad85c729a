/*
 * Takes a frame from a network video to use as a thumbnail. The WebView user agent is read on the
 * calling thread, then an AsyncTask opens the URL in MediaMetadataRetriever with that header and
 * passes the Bitmap, or null, to the listener.
 */
package com.selmeria.base.util

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.os.AsyncTask
import android.webkit.WebView
import java.util.LinkedHashMap

object VideoThumbnailUtils {

    /**
     * 获取在线网络视频的缩略图
     * @param videoUrl 视频地址
     * @param listener 视频帧图片回调
     */
    fun getOnlineVideoThumbnail(context: Context, videoUrl: String, listener: OnThumbnailLoadedListener) {
        // The WebView is created only to read its user agent string and is destroyed at once.
        val webView = WebView(context)
        val userAgent = webView.settings.userAgentString!!
        webView.destroy()
        GetVideoThumbnailTask(context, userAgent, listener).execute(videoUrl)
    }

    /**
     * 获取视频帧图片的异步任务
     */
    private class GetVideoThumbnailTask(
            private val context: Context,
            private val userAgent: String,
            private val listener: OnThumbnailLoadedListener) : AsyncTask<String, Void, Bitmap?>() {
        override fun doInBackground(vararg params: String): Bitmap? {
            val videoUrl = params[0]
            val retriever = MediaMetadataRetriever()
            return try {
                val headers: MutableMap<String, String> = LinkedHashMap()
                headers["User-Agent"] = userAgent
                retriever.setDataSource(videoUrl, headers)
                // Any exception while setting the source or grabbing the frame makes the task
                // return null. The retriever is released in either case.
                retriever.frameAtTime
            } catch (e: Exception) {
                e.printStackTrace()
                null
            } finally {
                retriever.release()
            }
        }

        /**
         * AsyncTask runs this on the main thread, so the listener can update views directly.
         */
        override fun onPostExecute(thumbnail: Bitmap?) {
            listener.onThumbnailLoaded(thumbnail)
        }

    }

    /**
     * 缩略图获取成功回调监听
     */
    interface OnThumbnailLoadedListener {
        fun onThumbnailLoaded(thumbnail: Bitmap?)
    }
}
