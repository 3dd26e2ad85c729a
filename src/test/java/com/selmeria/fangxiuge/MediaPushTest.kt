/*
 * Covers the photo and video preview screens and opening push notifications. The photo test grants
 * storage permissions, saves through the long-press dialog, and then inspects the single insert
 * the content resolver received. The video test pages through one image and two videos, checking
 * which URI each player holds, also after the screen has been stopped and restarted. The push test
 * creates a booking as a fresh owner and opens notifications through JPushInterface, checking
 * which screens start for the logged-in phone.
 */
package com.selmeria.fangxiuge

import android.Manifest
import android.content.Intent
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import cn.jpush.android.api.JPushInterface
import com.selmeria.fangxiuge.entity.FilePreviewVO
import com.selmeria.fangxiuge.user.AppointmentDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** J23 media screens and J24 push notifications. */
class MediaPushTest : AppTest() {

    @Test
    fun previewedPhotoIsSavedToTheGallery() {
        // The save needs both storage permissions granted, or it would not reach the media store.
        shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val preview = start(ImagePreviewActivity::class.java,
            Intent().putExtra("URL", server.baseUrl() + "files/img/blue.png"))
        preview.findViewById<View>(R.id.pv_image).performLongClick()
        // Confirming the dialog writes the image; the content resolver recorded exactly one
        // insert.
        latestDialog()!!.click(com.selmeria.base.R.id.confirm_btn)
        val saved = shadowOf(preview.contentResolver).insertStatements.single()
        // The image goes to the shared images collection as a PNG.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, saved.uri)
        assertEquals("image/png", saved.contentValues.getAsString(MediaStore.Images.Media.MIME_TYPE))
    }

    @Test
    fun imageListShowsImagesAndPlaysTheShownVideoAlsoAfterAPause() {
        val image = server.baseUrl() + "files/img/blue.png"
        val video = server.baseUrl() + "files/site.mp4"
        val other = server.baseUrl() + "files/site2.mp4"
        val screen = Robolectric.buildActivity(ImageListPreviewActivity::class.java, Intent(RuntimeEnvironment.getApplication(), ImageListPreviewActivity::class.java)
            .putParcelableArrayListExtra("imageUrls", arrayListOf(FilePreviewVO(image), FilePreviewVO(true, video), FilePreviewVO(true, other)))).setup()
        val pager = screen.get().findViewById<ViewPager2>(R.id.viewPager2)
        val pages = pager.getChildAt(0) as RecyclerView
        val first = pages.findViewHolderForAdapterPosition(0)!!.itemView
        // A photo page shows the photo view and hides the player.
        assertEquals(View.VISIBLE, first.findViewById<View>(R.id.photoView).visibility)
        assertEquals(View.GONE, first.findViewById<View>(R.id.player_view).visibility)

        fun show(position: Int): PlayerView {
            // Jumps without smooth scrolling and then waits for the page's holder, since the pager
            // binds it later.
            pager.setCurrentItem(position, false)
            waitUntil { pages.findViewHolderForAdapterPosition(position) != null }
            return pages.findViewHolderForAdapterPosition(position)!!.itemView.findViewById(R.id.player_view)
        }
        // The URI of the item the page's player has loaded, or null if it has no player or no
        // item.
        fun PlayerView.playing() = player?.currentMediaItem?.localConfiguration?.uri?.toString()
        assertEquals(View.VISIBLE, show(1).visibility)
        assertEquals(video, show(1).playing())
        // Each page plays its own video when shown again, and after the screen was in the background.
        assertEquals(other, show(2).playing())
        assertEquals(video, show(1).playing())
        // A full trip to the background and back; the player shown afterwards must not be released
        // and must still hold page 1's video.
        screen.pause().stop().start().resume()
        assertFalse((show(1).player as ExoPlayer).isReleased)
        assertEquals(video, show(1).playing())
        // Destroys the screen at the end, so its players don't stay open after the test.
        screen.pause().stop().destroy()
    }

    @Test
    fun openedPushForABookingOpensItsDetailForTheLoggedInOwner() {
        val phone = newPhone()
        // A new owner with no other orders, so the detail that opens can only be this booking.
        val token = registerOwner(phone)
        val orderNo = api("userOrder/createOrder", """{"userName":"张三","phone":"$phone","repairProblem":"漏水",
            "addressDetail":{"provinceName":"广东省","cityName":"深圳市","districtName":"南山区","desc":"桃园路","detail":"1号"}}""",
            token)["data"].asString
        login(phone, "Abc12345", MainActivity::class.java)
        // Gives the main looper 4 s after login to run the work it has posted, before any
        // notification is opened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        val app = RuntimeEnvironment.getApplication()
        // The alias is the logged-in phone: a push to another phone doesn't reach this one.
        assertFalse(JPushInterface.openNotification(app, newPhone(), "预约", "x", """{"orderNo":"$orderNo","userOrderStatus":1}"""))

        // Opening a notification for the logged-in phone succeeds and leads through the main
        // screen to the booking's detail with its order number.
        assertTrue(JPushInterface.openNotification(app, phone, "预约", "x", """{"orderNo":"$orderNo","userOrderStatus":1}"""))
        shadowOf(Looper.getMainLooper()).idle()
        next(MainActivity::class.java)
        assertEquals(orderNo, next(AppointmentDetailActivity::class.java).intent.getStringExtra("ORDER_NO"))

        // Without an order number no screen is started.
        JPushInterface.openNotification(app, phone, "预约", "x", """{"userOrderStatus":1}""")
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
