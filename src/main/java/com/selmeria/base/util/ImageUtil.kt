/*
 * Wraps Glide so callers can show images in an ImageView, get bitmaps or downloaded files through
 * callbacks, and show video thumbnails, each with one call. Most display methods first drop the
 * request when the Context is a finishing Activity. They then build a Glide request from the model
 * (URL string, Uri, File, resource id or Drawable), add placeholder, error, size, crop or cache
 * options, and hand it to the view or to a CustomTarget that forwards to a callback interface.
 * getBitmap and downloadOnly instead block the calling thread on a future. Video thumbnails come
 * either from Glide frame extraction via getOptions or from VideoThumbnailUtils, with results kept
 * in the shared mVideoThumbMap.
 */
package com.selmeria.base.util

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.text.TextUtils
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.bitmap.VideoDecoder
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory
import com.bumptech.glide.request.transition.Transition
import com.bumptech.glide.signature.ObjectKey
import java.io.File
import java.security.MessageDigest
import java.util.concurrent.ExecutionException
import kotlin.jvm.JvmStatic

/**
 * Glide 辅助类
 */
object ImageUtil {

    /**
     * 缓存视频缩略图
     */
    @JvmField
    val mVideoThumbMap: MutableMap<String, Bitmap> = mutableMapOf()


    /**
     * Glide.get returns the process-wide Glide instance, creating it lazily on first use.
     */
    fun getGlide(context: Context): Glide {
        return Glide.get(context)
    }

    /**
     * Glide.with ties the RequestManager to the given Context, so an Activity context pauses and
     * clears its requests with that Activity's lifecycle, while an application context keeps them
     * for the whole process.
     */
    fun getGlideRequestManager(context: Context): RequestManager {
        return Glide.with(context)
    }

    /**
     * 根据图片路径、大小，获取bitmap
     */
    @Throws(ExecutionException::class, InterruptedException::class)
    fun getBitmap(context: Context, url: String, w: Int, h: Int): Bitmap {
        // submit(w, h) decodes at w×h with centerCrop, and get() blocks until the bitmap is ready
        // or throws the declared exceptions, so this must run off the main thread.
        return Glide.with(context)
            .asBitmap()
            .load(url)
            .centerCrop()
            .submit(w, h)
            .get()
    }

    fun downloadOnly(context: Context, url: String, callback: ImageLoadCallbackFile) {
        try {
            // submit() with no size fetches the source bytes into Glide's disk cache. get()
            // blocks, so both this method and its callbacks run on the calling thread.
            val futureTarget = Glide.with(context)
                .downloadOnly()
                .load(url)
                .submit()
            val file = futureTarget.get()
            if (file.exists()) {
                // Only called when the file exists. A failed download or a missing file calls
                // onLoadFailed instead.
                callback.onResourceReady(file)
            } else {
                callback.onLoadFailed(null)
            }
        } catch (e: Exception) {
            // Every failure, including ExecutionException or InterruptedException from get(), ends
            // in onLoadFailed(null), so callers cannot tell causes apart.
            e.printStackTrace()
            callback.onLoadFailed(null)
        }
    }

    fun load(context: Context, imageView: ImageView, url: String) {
        // Skips the load when the Activity is already finishing, so no request is started against
        // a screen that is going away; this guard repeats in most methods below.
        if (context is Activity && context.isFinishing) return
        Glide.with(context)
            .load(url)
            .into(imageView)
    }

    private fun getOptions(context: Context): RequestOptions {
        // frameOf takes a time in microseconds, so 1000000 asks the video decoder for the frame at
        // one second.
        val requestOptions = RequestOptions
            .frameOf(1000000)
        // OPTION_CLOSEST picks the frame nearest that time, not only the nearest sync frame, so
        // the thumbnail matches the requested moment more closely.
        requestOptions.set(VideoDecoder.FRAME_OPTION, MediaMetadataRetriever.OPTION_CLOSEST)
        // 取出的视频帧原样返回
        requestOptions.transform(object : BitmapTransformation() {
            // Returns the extracted frame unchanged, with no scaling or cropping to the view size.
            override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
                return toTransform
            }

            // Feeds the anonymous class name into the disk cache key, so frames stored with this
            // transformation get keys distinct from untransformed loads of the same URL.
            override fun updateDiskCacheKey(messageDigest: MessageDigest) {
                messageDigest.update(javaClass.name.toByteArray())
            }
        })
        return requestOptions
    }

    /**
     * 加载视频缩略图
     */
    fun loadThumbnail(context: Context, imageView: ImageView, url: String, res: Int) {
        // No error drawable is set, so on failure Glide keeps showing the placeholder resource
        // passed as res.
        Glide.with(context)
            .load(url)
            .placeholder(res)
            .apply(getOptions(context))
            .into(imageView)
    }

    fun load(context: Context, imageView: ImageView, url: Uri) {
        if (context is Activity && context.isFinishing) return
        Glide.with(context)
            .load(url)
            .into(imageView)
    }

    fun load(context: Context, imageView: ImageView, url: File) {
        if (context is Activity && context.isFinishing) return
        Glide.with(context)
            .load(url)
            .into(imageView)
    }

    /**
     * The resource id is the model, the placeholder and the error image, so the view shows the
     * same resource whether the decode is pending, done or failed.
     */
    fun load(context: Context, imageView: ImageView, url: Int) {
        if (context is Activity && context.isFinishing) return
        Glide.with(context)
            .load(url)
            .placeholder(url)
            .error(url)
            .into(imageView)
    }

    /**
     * The Drawable is loaded as the model and also set as placeholder and error, so the view shows
     * it in every state.
     */
    fun load(context: Context, imageView: ImageView, defImg: Drawable) {
        if (context is Activity && context.isFinishing) return
        Glide.with(context)
            .load(defImg)
            .placeholder(defImg)
            .error(defImg)
            .into(imageView)
    }

    /**
     * 根据上下文#context, 实现ImageView显示图片
     *
     * @param context      上下文
     * @param imageView    需要显示图片的ImageView
     * @param url          图片网络地址
     * @param defImg       加载失败时显示的图片
     * @param placeholder  加载中显示的占位图
     * @param fallback     url为null时显示的图片
     */
    fun load(
        context: Context,
        imageView: ImageView,
        url: String,
        defImg: Int,
        placeholder: Int,
        fallback: Int
    ) {
        if (context is Activity && context.isFinishing) return
        Glide.with(context)
            .load(url)
            .placeholder(placeholder)
            .error(defImg)
            .fallback(fallback)
            .into(imageView)
    }

    /**
     * 根据上下文#context, 实现ImageView显示图片
     *
     * @param context      上下文
     * @param imageView    需要显示图片的ImageView
     * @param url          图片网络地址
     * @param defImg       加载中显示的占位图
     */
    fun load(context: Context, imageView: ImageView, url: String, defImg: Int) {
        // Because one resource serves as both placeholder and error, a failed load looks the same
        // as one still in progress.
        if (context is Activity && context.isFinishing) return
        Glide.with(context)
            .load(url)
            .placeholder(defImg)
            .error(defImg)
            .into(imageView)
    }

    /**
     * 根据上下文#context, 实现ImageView显示图片
     *
     * @param context      上下文
     * @param imageView    需要显示图片的ImageView
     * @param url          图片网络地址
     * @param defImg       加载中显示的占位图
     */
    @JvmStatic
    fun load(context: Context, imageView: ImageView, url: String, defImg: Drawable) {
        if (context is Activity && context.isFinishing) return
        // DiskCacheStrategy.NONE writes nothing to disk, so each load not already in the memory
        // cache goes back to the source URL.
        Glide.with(context)
            .load(url)
            .placeholder(defImg)
            .error(defImg)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .into(imageView)
    }

    @JvmStatic
    fun load(context: Context, imageView: ImageView, url: Uri, defImg: Int) {
        if (context is Activity && context.isFinishing) return
        Glide.with(context)
            .load(url)
            .placeholder(defImg)
            .error(defImg)
            .into(imageView)
    }

    @JvmStatic
    fun load(context: Context, imageView: ImageView, url: Uri, defImg: Drawable) {
        if (context is Activity && context.isFinishing) return
        Glide.with(context)
            .load(url)
            .placeholder(defImg)
            .error(defImg)
            .into(imageView)
    }

    @JvmStatic
    fun load(context: Context, imageView: ImageView, url: File, defImg: Int) {
        if (context is Activity && context.isFinishing) return
        Glide.with(context)
            .load(url)
            .placeholder(defImg)
            .error(defImg)
            .into(imageView)
    }

    @JvmStatic
    fun loadRound(context: Context, imageView: ImageView, url: String, defImg: Int, radius: Int) {
        if (context is Activity && context.isFinishing) return
        // bitmapTransform replaces the default transformations, so the ImageView's scaleType crop
        // is not applied; the RoundedCorners radius is in pixels of the decoded bitmap.
        Glide.with(context)
            .load(url)
            .placeholder(defImg)
            .error(defImg)
            .apply(RequestOptions.bitmapTransform(RoundedCorners(radius)))
            .into(imageView)
    }

    fun loadWH(context: Context, imageView: ImageView, url: String, defImg: Int, w: Int, h: Int) {
        if (context is Activity && context.isFinishing) return
        // override(w, h) decodes at the given pixel size instead of waiting for the view to be
        // measured, which also works for views with wrap_content or zero size.
        Glide.with(context)
            .load(url)
            .placeholder(defImg)
            .error(defImg)
            .override(w, h)
            .into(imageView)
    }

    fun loadWH(context: Context, imageView: ImageView, url: File, defImg: Int, w: Int, h: Int) {
        if (context is Activity && context.isFinishing) return
        Glide.with(context)
            .load(url)
            .placeholder(defImg)
            .error(defImg)
            .override(w, h)
            .into(imageView)
    }

    fun loadWHcenterCrop(context: Context, imageView: ImageView, url: String, w: Int, h: Int) {
        if (context is Activity && context.isFinishing) return
        // centerCrop scales to fill w×h and trims the overflow. For example, a 400×200 image with
        // w=h=100 scales by max(100/400, 100/200) = 0.5 to 200×100, then loses 50 px from each
        // side.
        Glide.with(context)
            .load(url)
            .override(w, h)
            .centerCrop()
            .into(imageView)
    }

    fun loadWHcenterCrop(
        context: Context,
        imageView: ImageView,
        url: String,
        defImg: Int,
        w: Int,
        h: Int
    ) {
        if (context is Activity && context.isFinishing) return
        Glide.with(context)
            .load(url)
            .placeholder(defImg)
            .error(defImg)
            .override(w, h)
            .centerCrop()
            .into(imageView)
    }

    fun loadWHcenterCrop(context: Context, imageView: ImageView, url: File, defImg: Int, w: Int, h: Int) {
        if (context is Activity && context.isFinishing) return
        Glide.with(context)
            .load(url)
            .placeholder(defImg)
            .error(defImg)
            .override(w, h)
            .centerCrop()
            .into(imageView)
    }

    fun loadSignature(context: Context, imageView: ImageView, url: String, defImg: Int, signature: String) {
        if (context is Activity && context.isFinishing) return
        // ObjectKey(signature) becomes part of both cache keys, so the same URL with a new
        // signature string is fetched again, while the same signature reuses the cached result.
        Glide.with(context)
            .load(url)
            .placeholder(defImg)
            .error(defImg)
            .signature(ObjectKey(signature))
            .into(imageView)
    }

    fun loadCrossFade(context: Context, imageView: ImageView, url: Uri, defImg: Int) {
        if (context is Activity && context.isFinishing) return
        // With cross-fade enabled, the placeholder fades out while the loaded image fades in,
        // instead of the image simply drawing over it.
        val factory = DrawableCrossFadeFactory.Builder()
            .setCrossFadeEnabled(true)
            .build()
        Glide.with(context)
            .load(url)
            .placeholder(defImg)
            .error(defImg)
            .transition(DrawableTransitionOptions.with(factory))
            .into(imageView)
    }

    fun loadBitmap(context: Context, url: String, defImg: Int, callback: ImageLoadCallbackBitmap) {
        if (context is Activity && context.isFinishing) return
        // The bitmap goes to the callback instead of a view. A no-argument CustomTarget asks for
        // the original size, and the error drawable built from defImg is what onLoadFailed passes
        // on.
        Glide.with(context)
            .asBitmap()
            .load(url)
            .centerCrop()
            .dontAnimate()
            .placeholder(defImg)
            .error(defImg)
            .downsample(DownsampleStrategy.AT_MOST)
            .into(object : CustomTarget<Bitmap>() {
                // Glide calls target methods on the main thread, so the callback can touch views
                // directly.
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    callback.onResourceReady(resource)
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    callback.onLoadFailed(errorDrawable)
                }

                // Clears are not forwarded, because the callback interface has no clear method;
                // callers only hear about success or failure.
                override fun onLoadCleared(placeholder: Drawable?) {
                }
            })
    }

    fun loadBitmap(context: Context, url: Uri, defImg: Int, callback: ImageLoadCallbackBitmap) {
        if (context is Activity && context.isFinishing) return
        Glide.with(context)
            .asBitmap()
            .load(url)
            .centerCrop()
            .dontAnimate()
            .placeholder(defImg)
            .error(defImg)
            .downsample(DownsampleStrategy.AT_MOST)
            .into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    callback.onResourceReady(resource)
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    callback.onLoadFailed(errorDrawable)
                }

                override fun onLoadCleared(placeholder: Drawable?) {
                }
            })
    }

    fun loadDrawable(context: Context, url: Uri, defImg: Int, view: ImageView) {
        if (context is Activity && context.isFinishing) return
        // asBitmap decodes a single still image, so an animated source shows only its first frame
        // in the view.
        Glide.with(context)
            .asBitmap().load(url)
            .dontAnimate()
            .placeholder(defImg)
            .error(defImg)
            .into(view)
    }

    fun loadSignature(context: Context, url: String, defImg: Int, signature: String, callback: ImageLoadCallbackBitmap) {
        if (context is Activity && context.isFinishing) return
        // Unlike loadBitmap, this adds a signature to the cache key and sets no downsample
        // strategy; callbacks behave the same way.
        Glide.with(context)
            .asBitmap()
            .load(url)
            .centerCrop()
            .signature(ObjectKey(signature))
            .dontAnimate()
            .placeholder(defImg)
            .error(defImg)
            .into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    callback.onResourceReady(resource)
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    callback.onLoadFailed(errorDrawable)
                }

                override fun onLoadCleared(placeholder: Drawable?) {
                }
            })
    }

    fun loadSkipMemoryCache(context: Context, url: String, callback: ImageLoadCallbackBitmap) {
        if (context is Activity && context.isFinishing) return
        // Both the disk and the memory cache are bypassed, so every call decodes from the source
        // URL again.
        Glide.with(context)
            .asBitmap()
            .load(url)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .skipMemoryCache(true)
            .downsample(DownsampleStrategy.AT_MOST)
            .into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    callback.onResourceReady(resource)
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    callback.onLoadFailed(errorDrawable)
                }

                override fun onLoadCleared(placeholder: Drawable?) {
                }
            })
    }

    fun loadGif(context: Context, imageView: ImageView, url: String) {
        if (context is Activity && context.isFinishing) return
        // asGif only accepts animated GIF data, and other formats fail. DATA caches the original
        // bytes rather than decoded frames.
        Glide.with(context)
            .asGif()
            .load(url)
            .diskCacheStrategy(DiskCacheStrategy.DATA)
            .into(imageView)
    }

    fun loadGif(context: Context, imageView: ImageView, url: Int) {
        if (context is Activity && context.isFinishing) return
        // Priority.HIGH moves this request ahead of normal-priority requests waiting in Glide's
        // queue.
        Glide.with(context)
            .asGif()
            .load(url)
            .diskCacheStrategy(DiskCacheStrategy.DATA)
            .priority(Priority.HIGH)
            .into(imageView)
    }

    fun loadCircle(context: Context, imageView: ImageView, url: String) {
        if (context is Activity && context.isFinishing) return
        Glide.with(context)
            .load(url)
            .circleCrop()
            .into(imageView)
    }

    fun loadCircle(context: Context, imageView: ImageView, url: String, defImg: Drawable) {
        if (context is Activity && context.isFinishing) return
        Glide.with(context)
            .load(url)
            .placeholder(defImg)
            .error(defImg)
            .circleCrop()
            .into(imageView)
    }

    fun loadCircle(context: Context, imageView: ImageView, url: String, def: Int) {
        if (context is Activity && context.isFinishing) return
        // With an empty URL the def resource itself is loaded and circle-cropped, so the default
        // image gets the same round shape as a real one.
        if (TextUtils.isEmpty(url)) {
            Glide.with(context)
                .load(def)
                .error(def)
                .placeholder(def)
                .circleCrop()
                .into(imageView)
        } else {
            // No placeholder is set here, so the view is blank while the URL loads; def appears
            // only if the load fails.
            Glide.with(context)
                .load(url)
                .error(def)
                .circleCrop()
                .into(imageView)
        }
    }

    fun asyncDisplayOnlineVideoThumb(context: Activity, url: String, imageView: ImageView, defImg: Int) {
        // An empty URL returns without touching the view, so it keeps whatever it showed before.
        if (TextUtils.isEmpty(url)) {
            return
        }

        // A cached thumbnail is shown at once on the calling thread, with no fetch. Entries are
        // keyed by the exact URL string and nothing here removes them.
        if (mVideoThumbMap.containsKey(url)) {
            imageView.setImageBitmap(mVideoThumbMap[url])
            return
        }

        VideoThumbnailUtils.getOnlineVideoThumbnail(context, url, object:VideoThumbnailUtils.OnThumbnailLoadedListener {
            override fun onThumbnailLoaded(thumbnail: Bitmap?) {
                // The listener may be called on another thread, so the cache write and view update
                // are posted to the Activity's UI thread.
                context.runOnUiThread {
                    thumbnail?.let {
                        // Only non-null thumbnails are cached, so after a failure the next call
                        // for the same URL tries to fetch again, while defImg is shown in the
                        // meantime.
                        mVideoThumbMap[url] = thumbnail
                        imageView.setImageBitmap(it)
                    } ?: let {
                        imageView.setImageResource(defImg)
                    }
                }
            }
        })
    }

    /**
     * Receives the results of the CustomTarget loads. onLoadFailed gets the error drawable built
     * from defImg, or null when no error image was set.
     */
    interface ImageLoadCallbackBitmap {
        fun onResourceReady(resource: Bitmap)
        fun onLoadFailed(errorDrawable: Drawable?)
    }

    /**
     * Receives the result of downloadOnly, which calls it on the blocking thread and always passes
     * null to onLoadFailed.
     */
    interface ImageLoadCallbackFile {
        fun onResourceReady(resource: File)
        fun onLoadFailed(errorDrawable: Drawable?)
    }
}
