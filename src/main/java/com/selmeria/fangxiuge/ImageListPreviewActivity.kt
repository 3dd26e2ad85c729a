/*
 * Shows a swipeable full-screen gallery of images and videos, built from a parcelable list and a
 * start index. launch packs both into an Intent, and initView reads them back under the same keys.
 * initView builds one ExoPlayer and hands it to a ViewPager2 adapter, whose selected field tracks
 * the page on screen. Each bind shows either a PhotoView or a PlayerView, and only the selected
 * video page loads media into the shared player. onPause pauses playback, and onDestroy stops,
 * releases and clears the player.
 */
package com.selmeria.fangxiuge

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.github.chrisbanes.photoview.PhotoView
import com.selmeria.base.BaseActivity
import com.selmeria.base.util.ImageUtil
import com.selmeria.fangxiuge.entity.FilePreviewVO

/**
 * 多张图片预览（支持左右滑动）
 */
class ImageListPreviewActivity : BaseActivity() {
    override fun getContentViewId(): Int {
        return R.layout.activity_image_list_preview

    }

    override fun initView() {
        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }

        // 获取传递的数据
        val previewFiles =
            intent.getParcelableArrayListExtra<FilePreviewVO>("imageUrls") ?: arrayListOf()

        val currentPosition =
            intent.getIntExtra("currentPosition", 0) // 默认是第一张

        val viewPager = findViewById<ViewPager2>(R.id.viewPager2)
        // Created before the adapter because the adapter keeps this one instance for every video
        // page. It is stored in the field so onPause and onDestroy can reach it.
        player = ExoPlayer.Builder(this).build()

        // 设置适配器
        val adapter = ImagePreviewAdapter(this, previewFiles, player)
        // Set before the adapter is attached, so the first bind of the start page already treats
        // it as selected. The page callback then skips that page because selected already matches.
        adapter.selected = currentPosition
        // Only the page on screen takes the shared player, so it is rebound when a page is
        // selected rather than when the pager binds a neighbour ahead of time.
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                if (adapter.selected != position) {
                    adapter.selected = position
                    // Only the newly selected page is rebound, which lets onBindViewHolder move
                    // the player onto it. The page being left is not rebound by this callback.
                    adapter.notifyItemChanged(position)
                }
            }
        })
        viewPager.adapter = adapter
        // 设置当前位置
        viewPager.setCurrentItem(currentPosition)
    }


    // ViewPager 适配器
    private class ImagePreviewAdapter(
        private val context: Activity,
        private val previewFiles: ArrayList<FilePreviewVO>,
        private val player: ExoPlayer?
    ) :
        RecyclerView.Adapter<ImagePreviewAdapter.ImageViewHolder>() {
        var selected = 0
        /**
         * The PlayerView that currently holds the player. It stays null until a video page is
         * first selected, and it is passed as the old view to switchTargetView.
         */
        private var playerShownOn: PlayerView? = null


        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_image_preview, parent, false)
            return ImageViewHolder(view)
        }

        override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {
            val filePreviewVO = previewFiles[position]
            if (filePreviewVO.isVideo) {
                holder.photoView.visibility = View.GONE
                holder.playerView.visibility = View.VISIBLE
                // The selected video page points the shared player at its own URL; a neighbour
                // bound ahead of time leaves the player alone.
                if (position == selected) {
                    // Moved rather than set, so no other page's view keeps the player.
                    player?.let { PlayerView.switchTargetView(it, playerShownOn, holder.playerView) }
                    // Remembered so the next selected video page can take the player from this
                    // view.
                    playerShownOn = holder.playerView
                    // setMediaItem replaces the player's whole playlist, so only the selected
                    // page's video is loaded at a time.
                    val mediaItem = MediaItem.fromUri(Uri.parse(filePreviewVO.url))
                    player?.setMediaItem(mediaItem)
                    player?.prepare()
                }
                holder.playerView.setOnClickListener {
                    context.finish()
                }
            } else {
                // Holders are reused across pages, so both views' visibility is reset on every
                // bind rather than left from a previous item.
                ImageUtil.load(context, holder.photoView, filePreviewVO.url)
                // 显示图片，隐藏视频
                holder.photoView.visibility = View.VISIBLE
                holder.playerView.visibility = View.GONE
                holder.photoView.setOnClickListener {
                    context.finish()
                }
            }

        }

        override fun getItemCount(): Int {
            return previewFiles.size
        }


        class ImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var photoView: PhotoView = itemView.findViewById(R.id.photoView)
            var playerView: PlayerView = itemView.findViewById(R.id.player_view)
        }
    }

    /**
     * Nullable so onDestroy can drop it after release. The adapter received the instance at
     * construction and does not see this field being reset.
     */
    private var player: ExoPlayer? = null

    companion object {

        /**
         * Counterpart of initView: the extra keys written here must match the ones read there.
         */
        fun launch(context: Context, previewFiles: ArrayList<FilePreviewVO>, position: Int) {
            val intent = Intent(context, ImageListPreviewActivity::class.java)
            intent.putParcelableArrayListExtra("imageUrls", previewFiles)
            intent.putExtra("currentPosition", position)
            context.startActivity(intent)
        }
    }


    override fun initData() {
    }

    /**
     * The player lives as long as the screen, so video pages play again after a pause.
     */
    override fun onDestroy() {
        super.onDestroy()
        player?.stop()
        // 释放资源
        player?.release()
        // Cleared so the activity no longer refers to the released player.
        player = null
    }

    override fun onPause() {
        super.onPause()
        // Only pauses, so the media stays prepared and playback can resume from the same spot.
        player?.pause()

    }

}
