/*
 * Shows a before-and-after comparison for one renovation case from an ExcellentCaseDTO passed in
 * the intent under "DATA". Two banners each page through one list of image URLs, and every page is
 * drawn by LocalImageStringHolderView into the item_localimage layout. Tapping a page turns that
 * banner's whole URL list into FilePreviewVO items and opens the full-screen previewer at the
 * tapped position. All setup happens in initView, since there is nothing to load later.
 */
package com.selmeria.fangxiuge.user

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView

import com.bigkoo.convenientbanner.ConvenientBanner
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator
import com.bigkoo.convenientbanner.holder.Holder
import com.selmeria.base.BaseActivity
import com.selmeria.base.util.ImageUtil
import com.selmeria.fangxiuge.ImageListPreviewActivity
import com.selmeria.fangxiuge.R
import com.selmeria.fangxiuge.entity.ExcellentCaseDTO
import com.selmeria.fangxiuge.entity.FilePreviewVO

import java.util.ArrayList

/**
 * 优秀案例对比
 *
 */
class ExcellentCompareActivity : BaseActivity() {

    private lateinit var cbBefore : ConvenientBanner<String>
    private lateinit var cbAfter : ConvenientBanner<String>

    override fun getContentViewId(): Int {
        return R.layout.activity_excellent_compair
    }

    override fun initView() {
        // The extra may be missing, so data is nullable and every later read of it goes through a
        // safe call.
        val data = intent.getParcelableExtra<ExcellentCaseDTO>("DATA")
        findViewById<View>(R.id.iv_back).setOnClickListener {
            finish()
        }
        cbBefore = findViewById<ConvenientBanner<String>>(R.id.cb_before).apply {
            setPages(
                object : CBViewHolderCreator {
                    override fun getLayoutId(): Int {
                        return R.layout.item_localimage
                    }

                    // The banner calls this for each page with a view inflated from the layout id
                    // above, and the holder binds that page's URL.
                    override fun createHolder(itemView: View?): Holder<*> {
                        return LocalImageStringHolderView(itemView)
                    }
                },
                data?.beforeDecorationPicUrls
            )
                .setPageIndicator(intArrayOf(R.drawable.ic_page_indicator, R.drawable.ic_page_indicator_focused))
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL)
                .setOnItemClickListener {
                    // The URL list is reread from data and rebuilt on every tap, and it is the
                    // tapped page index. For example, with three before-pictures, tapping the
                    // second sends three FilePreviewVO items with start position 1. An empty or
                    // absent list makes the tap do nothing.
                    val picUrls = data?.beforeDecorationPicUrls
                    if (!picUrls.isNullOrEmpty()) {
                        val images: ArrayList<FilePreviewVO> = ArrayList()
                        for (pic in picUrls) {
                            images.add(FilePreviewVO(pic))
                        }
                        ImageListPreviewActivity.launch(this@ExcellentCompareActivity, images, it)
                    }
                }
        }
        cbAfter = findViewById<ConvenientBanner<String>>(R.id.cb_after).apply {
            setPages(
                object : CBViewHolderCreator {
                    override fun getLayoutId(): Int {
                        return R.layout.item_localimage
                    }

                    override fun createHolder(itemView: View?): Holder<*> {
                        return LocalImageStringHolderView(itemView)
                    }
                },
                data?.afterDecorationPicUrls
            )
                .setPageIndicator(intArrayOf(R.drawable.ic_page_indicator, R.drawable.ic_page_indicator_focused))
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL)
                .setOnItemClickListener {
                    // Same as the before banner but over the after-decoration URLs, so indices
                    // refer to this banner's own list.
                    val picUrls = data?.afterDecorationPicUrls
                    if (!picUrls.isNullOrEmpty()) {
                        val images: ArrayList<FilePreviewVO> = ArrayList()
                        for (pic in picUrls) {
                            images.add(FilePreviewVO(pic))
                        }
                        ImageListPreviewActivity.launch(this@ExcellentCompareActivity, images, it)
                    }
                }
        }
    }

    /**
     * A nested class, not an inner one, so it holds no reference to the activity and takes its
     * context from the item view.
     */
    class LocalImageStringHolderView(itemView: View?) : Holder<String>(itemView) {
        private var ivImage : ImageView? = null
        /**
         * Called to bind the page's views; ivImage stays null if the item view lacks iv_image, and
         * updateUI relies on it being found here.
         */
        override fun initView(itemView: View?) {
           ivImage = itemView?.findViewById<ImageView>(R.id.iv_image)
        }

        /**
         * Runs once per page with that page's URL and loads it into the bound ImageView.
         */
        override fun updateUI(data: String) {
            ImageUtil.load(itemView.context, ivImage!!, data)
        }

    }

    /**
     * Left empty because the screen is built entirely from the intent in initView.
     */
    override fun initData() {

    }


    companion object {

        /**
         * The DTO goes in as a Parcelable extra under the same "DATA" key that initView reads
         * back.
         */
        fun launch(context: Context, detail: ExcellentCaseDTO) {
            val intent = Intent(context, ExcellentCompareActivity::class.java).apply {
                putExtra("DATA", detail)
            }
            context.startActivity(intent)
        }
    }

}
