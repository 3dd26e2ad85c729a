/*
 * Tests the mine tab and the screens it leads to: the user's name and phone, the links to other
 * screens, clearing the cache, logging out in settings, and cancelling the account. mine()
 * switches to the tab and idles the main looper until the mine fragment's view exists; the other
 * tests build on that. Screen starts are checked through the class name of the next started
 * activity. The last test checks CacheDataManager's size text on its own.
 */
package com.selmeria.fangxiuge

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.selmeria.base.entity.LoginInfoUtil
import com.selmeria.fangxiuge.fragment.MineFragment
import com.selmeria.fangxiuge.user.MyOrderListActivity
import com.selmeria.fangxiuge.user.signature.MySignatureActivity
import com.selmeria.fangxiuge.util.CacheDataManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/** J21: the mine tab, settings, clearing the cache, logging out and cancelling the account. */
class MineTest : AppTest() {

    /**
     * The confirm button of the base dialogs, which both logging out and cancelling use.
     */
    private val confirm = com.selmeria.base.R.id.confirm_btn

    /** Opens the mine tab and returns its view once built. */
    private fun MainActivity.mine(): View {
        click(R.id.rb_mine)
        var view: View? = null
        waitUntil {
            // Each round lets 20 ms pass so the tab switch and the fragment's view can be created.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            view = supportFragmentManager.fragments.filterIsInstance<MineFragment>().firstOrNull()?.view
            view != null
        }
        return view!!
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Class name of the next started activity, or null if none has started.
     */
    private fun startedClass() = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.component?.className

    @Test
    fun mineTabLeadsToItsScreensClearsTheCacheAndSettingsLogsOut() {
        val main = login("13900000001", "User1234", MainActivity::class.java)
        // Writes 1.5 MB to the cache directory, so the cache line can't read 0.00M before it is
        // cleared.
        File(main.cacheDir, "cached.bin").writeBytes(ByteArray(1536 * 1024))
        val mine = main.mine()
        val me = api("getUserInfo", "{}", LoginInfoUtil.getAccessToken())["data"].asJsonObject
        waitUntil { mine.text(R.id.tv_user_name) == me["userName"].asString }
        assertEquals("13900000001", mine.text(R.id.tv_phone))

        // Each entry pairs a row with the screen that tapping it must start; every click is
        // checked right after it is made.
        val screens = mapOf(R.id.tv_my_order to MyOrderListActivity::class.java, R.id.tv_my_signature to MySignatureActivity::class.java,
            R.id.view_change_secret to ForgetPasswordActivity::class.java, R.id.view_see_about to WebViewActivity::class.java,
            R.id.view_cancel_account to AccountCancelActivity::class.java)
        for ((id, screen) in screens) {
            mine.findViewById<View>(id).performClick()
            assertEquals(screen.name, startedClass())
        }

        assertNotEquals("0.00M", mine.text(R.id.tv_cache))
        mine.findViewById<View>(R.id.view_clear_cache).performClick()
        // The size text is updated as soon as the clear is clicked.
        assertEquals("0.00M", mine.text(R.id.tv_cache))

        mine.findViewById<View>(R.id.iv_setting).performClick()
        val setting = next(SettingActivity::class.java)
        assertEquals("13900000001", setting.findViewById<TextView>(R.id.tv_phone).text.toString())
        setting.click(R.id.tv_logout)
        latestDialog()!!.click(confirm)
        next(LoginActivity::class.java)
        assertFalse(LoginInfoUtil.isLogin())
    }

    @Test
    fun cancellingTheAccountConfirmedLogsOutAndTheServerNoLongerHoldsIt() {
        val phone = newPhone()
        registerOwner(phone)
        val main = login(phone, "Abc12345", MainActivity::class.java)
        main.mine().findViewById<View>(R.id.view_cancel_account).performClick()
        val cancel: Activity = next(AccountCancelActivity::class.java)
        // The commit button starts disabled and is enabled after 15 s of main-looper time.
        assertFalse(cancel.findViewById<Button>(R.id.btn_commit).isEnabled)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15))
        assertTrue(cancel.findViewById<Button>(R.id.btn_commit).isEnabled)

        cancel.click(R.id.btn_commit)
        val ask = latestDialog()!!
        ask.click(confirm)
        // Confirming the first dialog opens a second one, which must be confirmed too before the
        // app logs out.
        waitUntil { latestDialog() !== ask }
        latestDialog()!!.click(confirm)
        next(LoginActivity::class.java)
        assertFalse(LoginInfoUtil.isLogin())
        // The server no longer finds the cancelled phone; the lock keeps this read apart from the
        // server thread.
        synchronized(server.state) { assertNull(server.state.userByPhone(phone)) }
    }

    @Test
    fun cacheSizeIsShownInMegabytesWithTheKilobytesAsAFraction() {
        assertEquals("0.00M", CacheDataManager.getFormatSize(0))
        // Sizes are divided by 1024 twice: 1536 KB is 1.5 MB, shown with two decimals.
        assertEquals("1.50M", CacheDataManager.getFormatSize(1536 * 1024L))
        // 1029 KB is about 1.0049 MB, which shows as 1.00M.
        assertEquals("1.00M", CacheDataManager.getFormatSize(1029 * 1024L))
        // 10496 / 1024 = 10.25, so the fraction is kept exactly.
        assertEquals("10.25M", CacheDataManager.getFormatSize(10496 * 1024L))
    }
}
