/*
 * OwnerScreens registers a new owner through the server API, grants the location permissions and
 * logs in through the app's login screen. BookingTest drives a booking from the main screen. The
 * address comes from the map screen, run for a result, then two repair areas are ticked and the
 * booking is submitted. The order is then checked both in the server's data and in the app's order
 * list. A second case walks the booking checks in their fixed order and confirms no order reached
 * the server. A third searches places by keyword in a city chosen from a list.
 */
package com.selmeria.fangxiuge

import android.Manifest
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import com.selmeria.fangxiuge.user.AppointmentActivity
import com.selmeria.fangxiuge.user.AppointmentDetailActivity
import com.selmeria.fangxiuge.user.CitySelectActivity
import com.selmeria.fangxiuge.user.MapSelectAddressActivity
import com.selmeria.fangxiuge.user.SelectLocationActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Base of the booking and order tests: a logged-in owner, screens started for a result. */
abstract class OwnerScreens : AppTest() {

    /**
     * The number is taken when the instance is built. JUnit builds a new instance for each test
     * method, so every test gets its own owner.
     */
    val owner = newPhone()
    lateinit var token: String

    /** A fresh owner (with the location permission granted) logged in on the app; returns the main screen. */
    fun loggedIn(): MainActivity {
        // The account must exist before the app's login screen can use it. The token is kept for
        // the direct api calls that check server data.
        token = registerOwner(owner)
        shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        return login(owner, "Abc12345", MainActivity::class.java)
    }
}

/** J8: booking a repair (address from the map or a POI search, repair areas, createOrder) and its rules. */
class BookingTest : OwnerScreens() {

    /** On the map: waits for the device's location and its address, then confirms it. */
    private fun SelectLocationActivity.confirmCurrentLocation() {
        // idleFor advances the main looper by 500 ms each round, so delayed location and address
        // tasks can run. The loop ends once tip_text shows an address.
        waitUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); text(R.id.tip_text).isNotEmpty() }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        click(R.id.setbtn)
        // Confirming must finish the map screen, because forResult hands back that screen's
        // result.
        assertTrue(isFinishing)
    }

    @Test
    fun bookARepairWithTwoAreasAndItIsListedWithThemAndItsTime() {
        val main = loggedIn()
        main.click(R.id.layout_appoint)
        val booking = awaitNext(AppointmentActivity::class.java)
        assertEquals(owner, booking.text(R.id.et_phone))
        // The area dialog reads these lists, so it is opened only after both have loaded.
        waitUntil { booking.bizList2.isNotEmpty() && booking.areaTrees.isNotEmpty() }
        booking.type(R.id.et_name, "张三")
        booking.click(R.id.tv_address)
        booking.forResult(SelectLocationActivity::class.java) { confirmCurrentLocation() }
        assertEquals("广东省深圳市南山区桃园路88号", booking.text(R.id.tv_address))
        booking.type(R.id.et_address_no, "3栋501")

        booking.click(R.id.tv_project1)
        val areas = latestDialog()!!
        // Rows appear asynchronously; the dialog is expected to list six areas.
        waitUntil { areas.window!!.decorView.rows().size == 6 }
        listOf("客厅", "厨房").forEach {
            areas.window!!.decorView.row(it).findViewById<CheckBox>(com.selmeria.base.R.id.checkbox).performClick()
        }
        areas.click(com.selmeria.base.R.id.tv_confirm)
        // The booking screen joins areas with 、, while the order row below shows them with no
        // separator (客厅厨房).
        assertEquals("客厅、厨房", booking.text(R.id.tv_project1))

        booking.click(R.id.tv_commit)
        val detail = awaitNext(AppointmentDetailActivity::class.java)
        assertTrue(booking.isFinishing)
        // The order number is read from the intent that opened the detail screen and is used for
        // the server lookup.
        val orderNo = detail.intent.getStringExtra(AppointmentDetailActivity.ORDER_NO)!!
        val order = api("userOrder/orderDetail?orderNo=$orderNo", null, token)["data"].asJsonObject["userOrderVO"].asJsonObject
        // The stored address is the chosen address followed directly by the house number, with no
        // separator.
        assertEquals("广东省深圳市南山区桃园路88号3栋501", order["address"].asString)
        assertEquals("440305", order["addressDetail"].asJsonObject["districtCode"].asString)

        main.click(R.id.rb_order)
        // The order list loads asynchronously, so the check waits for a row with this order
        // number.
        waitUntil { main.window.decorView.rows().any { it.texts().contains("订单号：$orderNo") } }
        val row = main.window.decorView.row("订单号：$orderNo")
        assertEquals("客厅厨房", row.text(R.id.tv_repair_target_desc))
        assertEquals("已预约", row.text(R.id.tv_status))
        // The shown reservation time must equal the server's reservedTime.
        assertTrue(row.texts().containsAll(listOf("预约时间：", order["reservedTime"].asString)))
    }

    @Test
    fun bookingRefusesAMissingNamePhoneAddressOrHouseNumberBeforeAnyCall() {
        loggedIn()
        val booking = start(AppointmentActivity::class.java)
        // Each step clicks commit and compares the latest toast. The checks fire in order, so each
        // step fills only the field that the previous message asked for.
        fun refuses(message: String) {
            booking.click(R.id.tv_commit)
            assertEquals(message, toast())
        }
        refuses("请输入姓名")
        booking.type(R.id.et_name, "张三")
        booking.type(R.id.et_phone, "")
        refuses("电话号码不能为空")
        // A ten-digit number passes the empty check but fails the format check.
        booking.type(R.id.et_phone, "1380013800")
        refuses("请输入正确的手机号")
        booking.type(R.id.et_phone, owner)
        refuses("请选择地址")
        // tv_get_location also opens the map screen for a result, just like tv_address.
        booking.click(R.id.tv_get_location)
        booking.forResult(SelectLocationActivity::class.java) { confirmCurrentLocation() }
        refuses("请填写门牌号")
        // The failed commits left the server with no orders for this owner.
        assertEquals(0, api("userOrder/getOrders", "{}", token)["data"].asJsonArray.size())
        assertFalse(booking.isFinishing)
    }

    @Test
    fun poiSearchFindsByKeywordWithinTheChosenCity() {
        loggedIn()
        val map = start(SelectLocationActivity::class.java)
        // Clicking the search field opens MapSelectAddressActivity for a result, and the nested
        // forResult below runs the city list inside it.
        map.click(R.id.et_search_key)
        map.forResult(MapSelectAddressActivity::class.java) {
            click(R.id.tv_city)
            forResult(CitySelectActivity::class.java) {
                val list = findViewById<View>(R.id.country_lvcountry)
                waitUntil { list.rows().isNotEmpty() }
                // The first text of each row is its section letter, which is kept only when shown.
                // 深圳市 follows 上海市 under S, so its letter is hidden and the row is just [深圳市].
                val shown = list.rows().map { it.texts().filterIndexed { i, _ -> i > 0 || it.findViewById<View>(R.id.tv_title).isShown } }
                assertEquals(listOf(listOf("B", "北京市"), listOf("G", "广州市"), listOf("S", "上海市"), listOf("深圳市")), shown)
                list.row("深圳市").performClick()
            }
            assertEquals("深圳市", text(R.id.tv_city))
            val results = findViewById<View>(R.id.rv_poi)
            type(R.id.et_search_key, "天河")
            // The search is limited to 深圳市, so 天河 finds nothing and the not-found toast appears.
            waitUntil { toast() == "抱歉，未找到结果" }
            type(R.id.et_search_key, "公园")
            waitUntil { results.rows().size == 3 }
            // Results are compared in list order by the text before the first space in tv_address.
            assertEquals(listOf("深圳湾公园", "荔香公园", "莲花山公园"), results.rows().map { it.text(R.id.tv_address).substringBefore(" ") })
            results.row("深圳湾公园").performClick()
        }
        // The picked place's name fills the map's search field, and its address fills tip_text.
        assertEquals("深圳湾公园", map.text(R.id.et_search_key))
        assertEquals("深圳市南山区滨海大道深圳湾段", map.text(R.id.tip_text))
    }
}
