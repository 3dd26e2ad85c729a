/*
 * Robolectric tests of the first start: a fresh launch shows the privacy dialog over the splash
 * screen, declining finishes the splash without starting any activity, and agreeing finishes it,
 * opens login and stores IS_SHOW_USER_AGREEMENT as false. The flag is read with true as its
 * default, so a key never written still counts as not agreed.
 */
package com.selmeria.fangxiuge

import com.selmeria.base.util.MMKVUtils
import com.selmeria.fangxiuge.widget.FullScreenPrivacyDialog
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** J1: the start, the privacy consent, and where the app goes next. */
class StartTest : AppTest() {

    @Test
    fun freshInstallAsksForConsentOverTheSplashScreen() {
        val splash = launch()
        assertTrue(splash is SplashActivity)
        val dialog = latestDialog()
        assertTrue(dialog is FullScreenPrivacyDialog && dialog.isShowing)
    }

    @Test
    fun decliningClosesTheAppAndStoresNothing() {
        val splash = launch()
        latestDialog()!!.click(R.id.tv_dis_agree)
        assertTrue(splash.isFinishing)
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
        assertTrue(MMKVUtils.getInstance().decodeBool(SplashActivity.IS_SHOW_USER_AGREEMENT, true))
    }

    @Test
    fun agreeingStoresConsentAndOpensLoginThenLaterStartsSkipTheDialog() {
        val splash = launch()
        latestDialog()!!.click(R.id.tv_agree)
        assertTrue(splash.isFinishing)
        next(LoginActivity::class.java)
        assertFalse(MMKVUtils.getInstance().decodeBool(SplashActivity.IS_SHOW_USER_AGREEMENT, true))

        val dialogBefore = latestDialog()
        launch()
        // Getting the same instance as before the relaunch means no new dialog was recorded, so
        // the stored consent skipped the prompt.
        assertTrue(latestDialog() === dialogBefore)
        next(LoginActivity::class.java)
    }
}
