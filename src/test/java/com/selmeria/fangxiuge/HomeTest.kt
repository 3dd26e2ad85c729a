/*
 * Checks the owner's home against the test server: banners, example schemes, excellent cases and
 * the area tabs that narrow the schemes. It also covers opening a case and its before/after
 * comparison, the update dialog when the server's version code is higher, and the customer-service
 * float kept on each screen. Views are found through the main activity's fragments, and frame() is
 * called inside each wait so that lists get laid out and bind their rows. Expected values are read
 * from the same server API with the logged-in token, so the tests follow the seed data rather than
 * fixed names.
 */
package com.selmeria.fangxiuge

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.selmeria.base.entity.LoginInfoUtil
import com.selmeria.base.widget.NIOSDialog
import com.selmeria.fangxiuge.fragment.MainFragment
import com.selmeria.fangxiuge.fragment.MainItemFragment
import com.selmeria.fangxiuge.user.ExcellentCompareActivity
import com.selmeria.fangxiuge.user.ExcellentSchemeDetailActivity
import com.selmeria.fangxiuge.user.adapter.ExampleSchemeAdapter
import com.selmeria.fangxiuge.user.adapter.ExcellentCaseAdapter
import com.selmeria.fangxiuge.user.adapter.TabAdapter
import com.selmeria.fangxiuge.widget.UpdateDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/** J6, J7 and J22: the owner's home, an excellent case, the customer-service float, the update check. */
@Config(qualifiers = "w360dp-h800dp")
class HomeTest : AppTest() {

    /** Lets one frame pass, so views are measured and laid out (lists bind their rows then). */
    private fun frame() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))

    /**
     * single() fails if there is no home fragment or more than one, so a duplicated home shows up
     * here.
     */
    private fun MainActivity.home() = supportFragmentManager.fragments.filterIsInstance<MainFragment>().single().requireView()

    /** The list of the home's pager page of the given type (0 cases, 1 schemes), once it is built. */
    private fun MainActivity.list(type: Int) = supportFragmentManager.fragments.filterIsInstance<MainItemFragment>()
        .firstOrNull { it.arguments?.getInt("TYPE") == type }?.view?.findViewById<RecyclerView>(R.id.rv_list)

    /**
     * Reads names from the adapter's data rather than from the bound rows, so rows that are
     * scrolled off still count; any other adapter, or a list not yet built, gives an empty list.
     */
    private fun RecyclerView?.names(): List<String> = when (val a = this?.adapter) {
        is ExampleSchemeAdapter -> a.data.map { it.schemeName }
        is ExcellentCaseAdapter -> a.data.map { it.excellentCaseName }
        else -> emptyList()
    }

    /**
     * Scrolls first and lets frames pass until the holder exists, because a row that is off screen
     * has no view to click.
     */
    private fun RecyclerView.clickRow(position: Int) {
        scrollToPosition(position)
        waitUntil { frame(); findViewHolderForAdapterPosition(position) != null }
        findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        // Runs what the click posted, such as starting a screen or a request.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * The field named by key from each element of the data array that the server sends to the
     * logged-in user.
     */
    private fun served(path: String, json: String?, key: String) =
        api(path, json, LoginInfoUtil.getAccessToken())["data"].asJsonArray.map { it.asJsonObject[key].asString }

    /**
     * The banner widget's first child is taken as its ViewPager2; the page count comes from that
     * pager's adapter.
     */
    private fun pages(banner: View) = ((banner as ViewGroup).getChildAt(0) as ViewPager2).adapter!!.itemCount

    /**
     * The seeded owner account is used here.
     */
    private fun owner() = login("13900000001", "User1234", MainActivity::class.java)

    @Test
    fun homeListsTheServersBannersAreasSchemesAndCasesAndAnAreaNarrowsTheSchemes() {
        val main = owner()
        val home = main.home()
        val rvData = home.findViewById<RecyclerView>(R.id.rv_data)
        // All three sources load on their own, so the test waits for each to be filled before
        // comparing.
        waitUntil { frame(); pages(home.findViewById(R.id.convenientBanner)) > 0 && rvData.names().isNotEmpty() && main.list(0).names().isNotEmpty() }
        assertEquals(served("banner/carousel", null, "bannerUrl").size, pages(home.findViewById(R.id.convenientBanner)))
        val allSchemes = served("scheme/exampleSchemes", "{}", "schemeName")
        assertEquals(allSchemes, rvData.names())
        assertEquals(served("userExcellentCase/getExcellentCases", "{}", "excellentCaseName"), main.list(0).names())

        (home.findViewById<ViewGroup>(R.id.tab_layout).getChildAt(0) as ViewGroup).getChildAt(1).performClick()
        // The schemes page starts unfiltered, with the same list as the home's scheme row.
        waitUntil { frame(); main.list(1).names() == allSchemes }
        val tabs = main.supportFragmentManager.fragments.filterIsInstance<MainItemFragment>()
            .first { it.arguments?.getInt("TYPE") == 1 }.requireView().findViewById<RecyclerView>(R.id.rv_tab)
        // The area dictionary is filtered to the entries whose names must match the tab adapter,
        // in the same order.
        val areas = api("bizDict/getBizDicts?bizTypeLarge=1", null, LoginInfoUtil.getAccessToken())["data"].asJsonArray
            .map { it.asJsonObject }.filter { it["bizTypeSmall"].asInt == 102 }
        assertEquals(areas.map { it["name"].asString }, (tabs.adapter as TabAdapter).data.map { it.name })

        val kitchen = areas.first { it["name"].asString == "厨房" }["id"].asInt
        val kitchenSchemes = served("scheme/exampleSchemes", """{"repairAreaIdList":[$kitchen]}""", "schemeName")
        // Guards the check below: if the kitchen filter changed nothing, the narrowed list would
        // match without any filtering.
        assertNotEquals(allSchemes, kitchenSchemes)
        // Clicks the tab at the kitchen's index in the server's area list, which works because the
        // tab list was just shown to follow that order.
        tabs.clickRow(areas.indexOfFirst { it["id"].asInt == kitchen })
        waitUntil { frame(); main.list(1).names() == kitchenSchemes }
    }

    @Test
    fun answersLandingAfterHomeClosedShowNothing() {
        owner()
        // Closes the home once a pager page has resumed (its requests have started) and expects no
        // toast from answers that arrive after that.
        assertEquals(0, toastsAfterClosing(MainActivity::class.java, Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)) { main ->
            main.supportFragmentManager.fragments.filterIsInstance<MainItemFragment>().any { it.isResumed }
        })
    }

    @Test
    fun aCaseOpensItsDetailAndTheComparisonShowsItsBeforeAndAfter() {
        val main = owner()
        waitUntil { frame(); main.list(0).names().isNotEmpty() }
        val cases = api("userExcellentCase/getExcellentCases", "{}", LoginInfoUtil.getAccessToken())["data"].asJsonArray
        // A case whose before and after photo counts differ, so each comparison pager must show
        // its own list to pass.
        val position = cases.indexOfFirst {
            it.asJsonObject["beforeDecorationPicUrls"].asJsonArray.size() != it.asJsonObject["afterDecorationPicUrls"].asJsonArray.size()
        }
        val case = cases[position].asJsonObject
        main.list(0)!!.clickRow(position)

        val detail = awaitNext(ExcellentSchemeDetailActivity::class.java)
        waitUntil { detail.findViewById<TextView>(R.id.tv_name).text.contains(case["excellentCaseName"].asString) }
        // The detail shows one child view per after-decoration photo.
        assertEquals(case["afterDecorationPicUrls"].asJsonArray.size(), detail.findViewById<ViewGroup>(R.id.ll_photo).childCount)

        detail.click(R.id.tv_see_compare)
        val compare = next(ExcellentCompareActivity::class.java)
        assertEquals(case["beforeDecorationPicUrls"].asJsonArray.size(), pages(compare.findViewById(R.id.cb_before)))
        assertEquals(case["afterDecorationPicUrls"].asJsonArray.size(), pages(compare.findViewById(R.id.cb_after)))
    }

    @Test
    fun aNewerVersionOnTheServerShowsTheUpdateDialogAndTheSameVersionNone() {
        owner()
        // Waits 1.5 s of real time so that the update check has had a chance to answer; with the
        // server's own version no update dialog should appear.
        val end = System.currentTimeMillis() + 1500
        waitUntil { System.currentTimeMillis() > end }
        assertFalse(latestDialog() is UpdateDialog)

        val version = server.state.seed.getAsJsonObject("version")
        // Raises the served version code by one under the server's lock and keeps the old value so
        // that finally can put it back for the other tests.
        val served = synchronized(server.state) { version["versionCode"].asInt.also { version.addProperty("versionCode", it + 1) } }
        try {
            // A new main screen checks again and now finds a newer version.
            start(MainActivity::class.java)
            waitUntil { latestDialog() is UpdateDialog }
            assertTrue(latestDialog()!!.isShowing)
            assertEquals("V" + version["versionName"].asString,
                latestDialog()!!.findViewById<TextView>(R.id.tv_version_name).text.toString())
        } finally {
            synchronized(server.state) { version.addProperty("versionCode", served) }
        }
    }

    @Test
    fun eachScreenKeepsOneCustomerServiceFloatShownOnlyWhileResumedAndItDialsTheServersNumber() {
        owner()
        val app = RuntimeEnvironment.getApplication()
        // The home and a case detail, each set up through resume, so the float is attached to each
        // screen's content.
        val screens = listOf(
            Robolectric.buildActivity(MainActivity::class.java).setup(),
            Robolectric.buildActivity(ExcellentSchemeDetailActivity::class.java,
                Intent(app, ExcellentSchemeDetailActivity::class.java).putExtra("ID", "C1")).setup())
        for (screen in screens) {
            val content = screen.get().findViewById<ViewGroup>(android.R.id.content)
            // Counts the content's direct children that carry the customer-service icon, so a
            // float added twice would show as two.
            val floats = { (0 until content.childCount).map { content.getChildAt(it) }.filter { it.findViewById<View>(R.id.iv_customer) != null } }
            // Three pause/resume rounds check that resuming doesn't add another float and that
            // pausing hides it.
            repeat(3) {
                screen.pause()
                assertTrue(floats().none { it.visibility == View.VISIBLE })
                screen.resume()
                assertEquals(1, floats().size)
                assertEquals(View.VISIBLE, floats().single().visibility)
            }
        }

        val phone = api("kefu/info", null, LoginInfoUtil.getAccessToken())["data"].asJsonObject["phone"].asString
        val dial = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone"))
        // Registers an activity for the dial intent, so the app finds something to handle it.
        shadowOf(app.packageManager).addResolveInfoForIntent(dial, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "dialer"; name = "Dialer" }
        })
        Thread.sleep(1000) // the float's click is dropped within a second of another guarded click
        // The float on the detail screen is used; the dialog that follows must quote the phone
        // from the service info.
        screens.last().get().findViewById<View>(R.id.iv_customer).performClick()
        waitUntil { latestDialog() is NIOSDialog }
        assertTrue(latestDialog()!!.findViewById<TextView>(com.selmeria.base.R.id.message).text.contains(phone))
        latestDialog()!!.click(com.selmeria.base.R.id.confirm_btn)
        val started = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, started.action)
        assertEquals("tel:$phone", started.dataString)
    }
}
