/*
 * Tests the owner's signature flow and the upload helpers behind the photo grids. A simulated
 * finger stroke draws on the signature pad. Confirming uploads the drawing, stores its URL on the
 * user and hands the URL back to the list screen, which then shows the signature and deletes it.
 * The second test checks that an upload with no files still closes its progress dialog. It also
 * checks that a withdrawn upload token ends in one error and an empty result map, with no file
 * stored.
 */
package com.selmeria.fangxiuge

import android.Manifest
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.selmeria.base.util.UploadHelper
import com.selmeria.fangxiuge.entity.FileDTO
import com.selmeria.fangxiuge.user.signature.MySignatureActivity
import com.selmeria.fangxiuge.user.signature.SignaturePersonalActivity
import com.selmeria.fangxiuge.util.FLowLayoutUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** J13: drawing, uploading, viewing and deleting the signature; and the upload rules every photo grid rests on. */
class SignatureTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Sends down, move and up events along a line from x 10 to 110, with y at half of x, so the
     * pad has something drawn. Each event uses the current uptime as both its down time and its
     * event time.
     */
    private fun View.stroke() = listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 60f, MotionEvent.ACTION_UP to 110f)
        .forEach { (action, x) -> SystemClock.uptimeMillis().let { t -> dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, x / 2, 0)) } }

    @Test
    fun aDrawnSignatureIsUploadedShownAndDeleted() {
        val phone = newPhone()
        registerOwner(phone)
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val main = login(phone, "Abc12345", MainActivity::class.java)
        main.click(R.id.rb_mine)
        main.click(R.id.tv_my_signature)
        // The list screen is built from the intent main started, with a controller so it can be
        // paused and resumed later.
        val screen = Robolectric.buildActivity(MySignatureActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        val mine = screen.get()
        waitUntil { mine.findViewById<View>(R.id.ll_empty).isShown }
        mine.click(R.id.btn_add)
        // The add button starts the pad for a result. The pad is then started from that same
        // intent.
        val started = shadowOf(mine).nextStartedActivityForResult
        val pad = start(SignaturePersonalActivity::class.java, started.intent)
        pad.click(R.id.btn_confirm)
        // Confirming an empty pad is refused with a toast.
        assertEquals("请先签名", toast())
        pad.findViewById<View>(R.id.view_signature).stroke()
        pad.click(R.id.btn_confirm)
        waitUntil { pad.isFinishing }
        // The URL handed back must equal the user's stored signature URL. The file named by its
        // last path part must hold data on the server.
        val url = shadowOf(pad).resultIntent.getStringExtra("URL")!!
        val user = synchronized(server.state) { server.state.users.values.first { it.phone == phone } }
        assertEquals(url, user.signatureUrl)
        assertTrue(synchronized(server.state) { server.state.files[url.substringAfterLast('/')]!!.isNotEmpty() })

        // Passing through pause and resume is expected to reload the list, which now shows the
        // signature and its delete button.
        screen.pause().resume()
        waitUntil { mine.findViewById<View>(R.id.ll_content).isShown && mine.findViewById<View>(R.id.iv_delete).isShown }
        mine.click(R.id.iv_delete)
        latestDialog()!!.click(com.selmeria.base.R.id.confirm_btn)
        waitUntil { mine.findViewById<View>(R.id.ll_empty).isShown }
        // Deleting clears the user's stored signature URL.
        assertNull(user.signatureUrl)
    }

    @Test
    fun uploadsAnswerTheirListenerWhenNothingWasPickedAndWhenTheTokenIsRefused() {
        // A plain fragment activity hosts the helpers, apart from the app's screens.
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val grid = mutableListOf<FileDTO>()
        // An empty pick still shows the progress dialog, and the dialog must close again.
        FLowLayoutUtil.uploadGridView(activity, grid, null, arrayListOf(), 0, 0)
        val progress = latestDialog()!!
        assertTrue(progress.isShowing)
        waitUntil { !progress.isShowing }

        val errors = mutableListOf<String?>()
        var results: Map<File, String>? = null
        val helper = UploadHelper(activity)
        helper.setUploadListener(object : UploadHelper.UploadListener {
            override fun onSingleFileUploaded(local: File, resultUrl: String) {}
            override fun onAllFilesUploaded(record: Any?, uploadResult: MutableMap<File, String>) { results = uploadResult }
            override fun onUploadError(record: Any?, error: String?) { errors.add(error) }
        })
        val photo = File.createTempFile("photo", ".png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        // The tokens issued before this upload are noted, so the new token can be told apart from
        // them.
        val issued = synchronized(server.state) { server.state.uploadTokens.keys.toSet() }
        helper.upload(listOf(photo))
        // The server withdraws the token it hands out before the file reaches it (the app's looper has not run yet).
        val end = System.currentTimeMillis() + 10_000
        // removeIf returns true once it has removed a token not in issued. The loop polls until
        // then and fails after ten seconds.
        while (synchronized(server.state) { server.state.uploadTokens.keys.removeIf { it !in issued } }.not()) {
            assertTrue(System.currentTimeMillis() < end)
            Thread.sleep(10)
        }
        waitUntil { results != null }
        // There is one error naming the file. The all-files callback still runs with an empty map,
        // and nothing was stored under the file's name.
        assertEquals(listOf("上传失败, ${photo.name}"), errors)
        assertTrue(results!!.isEmpty())
        assertFalse(synchronized(server.state) { server.state.files.containsKey(photo.name) })
    }
}
