/*
 * Plays one video, given as a URL string extra, in a PlayerView with a back button. launch stores
 * the URL under the "URL" key. initView reads it, builds an ExoPlayer, attaches it to the view and
 * starts playback at once. onPause only pauses, and onDestroy stops, releases and clears the
 * player.
 */
package com.selmeria.fangxiuge

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import com.selmeria.base.BaseActivity

class VideoPreviewActivity : BaseActivity() {

    private lateinit var playerView: PlayerView
    /**
     * Nullable so onDestroy can drop it after release; every later call uses ?. and so does
     * nothing once it is null.
     */
    private var player: ExoPlayer? = null

    override fun getContentViewId(): Int {
        return R.layout.activity_video_preview
    }

    override fun initView() {
        val url = intent.getStringExtra("URL")
        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }
        playerView = findViewById(R.id.player_view)
        player = ExoPlayer.Builder(this).build()
        // 为PlayerView设置播放器
        playerView.player = player
        // 创建一个媒体项
        val mediaItem = MediaItem.fromUri(Uri.parse(url))
        // 设置媒体项到播放器
        player?.setMediaItem(mediaItem)
        // 准备播放
        player?.prepare()
        // 开始播放
        player?.play()
    }

    override fun initData() {}

    override fun onDestroy() {
        super.onDestroy()
        player?.stop()
        player?.release()
        player = null
    }

    /**
     * Only pauses: the player is built only in initView, so it is released at destroy and the
     * video can be played again after a pause.
     */
    override fun onPause() {
        super.onPause()
        player?.pause()
    }

    companion object {
        /**
         * The "URL" key written here must match the key initView reads.
         */
        fun launch(context: Context, url: String) {
            val intent = Intent(context, VideoPreviewActivity::class.java)
            intent.putExtra("URL", url)
            context.startActivity(intent)
        }
    }
}
