/*
 * Drives the home owner's order screens under Robolectric against the test server. Each test books
 * a repair through the server's API with the owner's token, opens the screen under test, and
 * compares what it shows with what the server returns. The helpers book an order, have the manager
 * send a scheme, switch the orders tab to a status, and find an order's row on a status page by
 * its number label. Server answers arrive asynchronously, so the tests wait with waitUntil or by
 * idling the main looper. A status page is only found in the fragment manager after its tab has
 * been shown.
 */
package com.selmeria.fangxiuge

import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RadioButton
import com.flyco.tablayout.CommonTabLayout
import com.selmeria.base.util.RSAUtil
import com.selmeria.fangxiuge.user.AppointmentDetailActivity
import com.selmeria.fangxiuge.user.OrderDetailActivity
import com.selmeria.fangxiuge.user.OrderPayActivity
import com.selmeria.fangxiuge.user.SchemeDetailActivity
import com.selmeria.fangxiuge.user.fragment.MyOrderListFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream

/** J9-J11 and J14: the owner's orders by status, cancelling, the booking detail, the manager's scheme, paying. */
class MyOrdersTest : OwnerScreens() {

    /** Books a repair for the owner through the server, as the booking screen does; returns its number. */
    private fun booked(): String = api("userOrder/createOrder", """{"userName":"张三","phone":"$owner",
        "addressDetail":{"provinceName":"广东省","cityName":"深圳市","districtName":"南山区","desc":"桃园路88号","detail":"5栋"},
        "address":"桃园路88号5栋","repairProblem":"卫生间漏水","repairAreaIds":[204,205],"reservedWay":0}""", token)["data"].asString

    /** The manager the server gives new orders to sends a scheme of two goods (3300 in all) through the server. */
    private fun schemeSent(orderNo: String) {
        // The manager's password must be encrypted with the server's public key, so the key is
        // fetched first on each call.
        val key = api("public/getPublicKey", null)["data"].asJsonObject["publicKey"].asString
        // Newlines in the encrypted text are escaped so that it stays a valid string inside the
        // hand-written JSON body below.
        val password = RSAUtil.encryptWithPublicKey("Pm123456", key).replace("\n", "\\n")
        // This login gives the manager's token, which is separate from the owner's token and is
        // used only for the follow-up call.
        val pm = api("public/user/passwordLogin", """{"phone":"13900000002","password":"$password"}""")["data"].asJsonObject["accessToken"].asString
        // Goods totals are 1500 × 2 = 3000 and 300 × 1 = 300, which makes 3300 in all. The scheme
        // and pay tests expect these figures.
        val answer = api("workOrder/followUpOrder", """{"orderNo":"$orderNo","hasCache":false,"estimatedCompletionDays":12,
            "schemeInfo":{"schemeName":"卫浴翻新","schemeDescription":"更换马桶与防水","goodsList":[
            {"goodsName":"马桶","price":1500,"number":2,"expenseType":1},{"goodsName":"防水施工","price":300,"number":1,"expenseType":1}]}}""", pm)
        // A refused scheme fails here, before any screen opens, so it cannot show up later as a
        // confusing screen mismatch.
        assertEquals(200, answer["code"].asInt)
    }

    /** The page of the orders tab for a status (0 all, 1 booked, ... 4 cancelled), once the tab was shown. */
    private fun MainActivity.ordersPage(status: Int): View? = supportFragmentManager.fragments
        .firstOrNull { it is MyOrderListFragment && it.requireArguments().getInt("EXTRA_TRIVIA_DETAIL_TYPE") == status }?.view

    /**
     * The tab strip is the first child of the tab layout, so status picks a tab by its position.
     * Idling then lets that status's fragment be created and attached before ordersPage looks for
     * it.
     */
    private fun MainActivity.showStatus(status: Int) {
        ((findViewById<CommonTabLayout>(R.id.tab_layout).getChildAt(0) as ViewGroup).getChildAt(status)).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Null while the page is absent or still loading, and null again once the page no longer lists
     * the order.
     */
    private fun MainActivity.listed(status: Int, orderNo: String): View? =
        ordersPage(status)?.rows()?.firstOrNull { "订单号：$orderNo" in it.texts() }

    @Test
    fun cancelABookingWithAReasonAndItMovesToTheCancelledStatus() {
        val main = loggedIn()
        val orderNo = booked()
        // Opens the orders tab of the home screen. Status 1 is selected next so that its page is
        // created.
        main.click(R.id.rb_order)
        main.showStatus(1)
        // The list loads from the server asynchronously, so the row is polled for rather than read
        // at once.
        waitUntil { main.listed(1, orderNo) != null }
        // Cancelling asks for confirmation first. Confirming that dialog opens a second dialog for
        // the reason.
        main.listed(1, orderNo)!!.findViewById<View>(R.id.tv_cancel).performClick()
        latestDialog()!!.click(com.selmeria.base.R.id.confirm_btn)
        // The reasons dialog is kept in a variable so its isShowing can be checked after each
        // confirm.
        val reasons = latestDialog()!!
        reasons.click(R.id.tv_confirm)
        // Confirming with no reason picked is refused on the client with a toast, and the dialog
        // stays open.
        assertEquals("请选择取消原因", toast())
        assertTrue(reasons.isShowing)
        // The server stores the picked option's label and the typed text joined by a colon, as the
        // last assertion of this test shows.
        reasons.findViewById<RadioButton>(R.id.radioButton3).performClick()
        reasons.findViewById<EditText>(R.id.et_content).setText("邻居推荐了师傅")
        reasons.click(R.id.tv_confirm)
        assertFalse(reasons.isShowing)
        // The row leaving the booked page shows that the list was reloaded after the server
        // accepted the cancel.
        waitUntil { main.listed(1, orderNo) == null }
        assertEquals("取消成功", toast())

        // The cancelled page, status 4, must now list the order with the cancelled label.
        main.showStatus(4)
        waitUntil { main.listed(4, orderNo) != null }
        assertEquals("已取消", main.listed(4, orderNo)!!.text(R.id.tv_status))
        // The reason is read back through the owner's API, which checks what was stored and not
        // only what the screen shows.
        val order = api("userOrder/orderDetail?orderNo=$orderNo", null, token)["data"].asJsonObject["userOrderVO"].asJsonObject
        assertEquals("已找到其他服务商：邻居推荐了师傅", order["userOrderExtra"].asJsonObject["cancelReason"].asString)
    }

    @Test
    fun theBookingDetailListsTheServersSimilarSchemes() {
        val main = loggedIn()
        val orderNo = booked()
        main.click(R.id.rb_order)
        // Status 0 (all) is the page shown first, so no tab switch is needed.
        waitUntil { main.listed(0, orderNo) != null }
        main.listed(0, orderNo)!!.findViewById<View>(R.id.tv_see_schedule).performClick()
        val detail = next(AppointmentDetailActivity::class.java)
        // The expected names come from the server's similar-schemes endpoint. Asserting that the
        // list is not empty keeps the row comparison from passing on two empty lists.
        val similar = api("scheme/similarSchemes", null, token)["data"].asJsonArray.map { it.asJsonObject["schemeName"].asString }
        assertTrue(similar.isNotEmpty())
        val list = detail.findViewById<View>(R.id.rv_example)
        // Waits until the row count matches and the first row has its name view, so the texts read
        // below come from bound rows.
        waitUntil { list.rows().size == similar.size && list.rows()[0].findViewById<View>(R.id.tv_name) != null }
        assertEquals(similar, list.rows().map { it.text(R.id.tv_name) })
        // With no scheme sent yet, the description tells of the assigned manager and the manager's
        // number.
        waitUntil { detail.text(R.id.tv_desc) == "已为您分配项目经理王经理，联系号码13900000002，正在和您取得联系，请留意相关电话！" }
    }

    @Test
    fun theSchemeTheManagerSentShowsItsGoodsAndTotal() {
        val main = loggedIn()
        val orderNo = booked()
        // The scheme is sent before the detail opens. Without it, the detail shows the assignment
        // text of the previous test instead.
        schemeSent(orderNo)
        AppointmentDetailActivity.launch(main, orderNo)
        val detail = next(AppointmentDetailActivity::class.java)
        // The see-more link being shown is taken as the sign that the scheme has loaded.
        waitUntil { detail.findViewById<View>(R.id.tv_see_more).isShown }
        assertEquals("您的专属方案已生成", detail.text(R.id.tv_desc))
        detail.click(R.id.tv_see_more)
        val scheme = next(SchemeDetailActivity::class.java)
        val goods = scheme.findViewById<View>(R.id.rv_goods)
        waitUntil { goods.rows().size == 2 }
        // Each row shows its line total: 1500 × 2 gives 3000.00 for the first good, and 300 × 1
        // gives 300.00 for the second.
        assertEquals(listOf("马桶 ￥3000.00", "防水施工 ￥300.00"), goods.rows().map { it.text(R.id.tv_name) + " " + it.text(R.id.tv_price) })
        assertEquals("方案名称：卫浴翻新", scheme.text(R.id.tv_name))
        // 3000 + 300 = 3300, shown with two decimals.
        assertEquals("劲爆价格：3300.00元", scheme.text(R.id.tv_price))
        // Only the prefix is checked, so any text after the total does not affect the result.
        assertTrue(scheme.text(R.id.tv_order_price).startsWith("共计：￥3300"))
        // Confirming must start the order detail. The started intent is read from the application
        // shadow, and the activity is not run.
        scheme.click(R.id.tv_confirm)
        assertEquals(OrderDetailActivity::class.java.name,
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.component!!.className)
    }

    @Test
    fun thePayPageShowsTheServersAmountsAndSavesThePageToTheGalleryAfterTheStoragePermission() {
        val main = loggedIn()
        val orderNo = booked()
        schemeSent(orderNo)
        OrderPayActivity.launch(main, orderNo)
        val pay = next(OrderPayActivity::class.java)
        // The expected amounts are the server's pay detail for the same order, each formatted to
        // two decimals.
        val amounts = api("orderPay/getOrderPayDetail?orderNo=$orderNo", null, token)["data"].asJsonObject
        val shown = listOf(R.id.tv_sum, R.id.tv_deposit_amount, R.id.tv_balance_amount, R.id.tv_has_paid_deposit, R.id.tv_has_paid_balance)
        // Waits for the scheme total, 3300.00, before the other fields are read.
        waitUntil { pay.text(R.id.tv_sum) == "3300.00" }
        assertEquals(listOf("orderAmount", "depositAmount", "balanceAmount", "paidDepositAmount", "paidBalanceAmount").map { "%.2f".format(amounts[it].asDouble) },
            shown.map { pay.text(it) })
        // 990 is 30 percent of the 3300 total.
        assertEquals("990.00", pay.text(R.id.tv_deposit_amount))

        // Collects the bytes the app writes for the saved image.
        val gallery = ByteArrayOutputStream()
        // The gallery: the test resolver numbers inserted rows from 1 and writes them to registered streams.
        shadowOf(pay.contentResolver).setNextDatabaseIdForInserts(0)
        // With the next id set, the first insert gets row 1. Registering the stream for the images
        // URI plus /1 therefore catches the app's write.
        shadowOf(pay.contentResolver).registerOutputStream(Uri.parse("${MediaStore.Images.Media.EXTERNAL_CONTENT_URI}/1"), gallery)
        pay.click(R.id.tv_save_image)
        // Confirms the prompt that comes before the storage permission request.
        latestDialog()!!.click(com.selmeria.base.R.id.confirm_btn)
        // The permission request is answered by hand, as the system would answer it. The
        // permissions are granted in the application shadow, and then the activity's callback is
        // called with every one of them granted.
        val request = shadowOf(pay).lastRequestedPermission
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*request.requestedPermissions)
        pay.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        // Idling lets the save run and post its toast.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("已保存到相册", toast())
        // The last insert must be a PNG row in the external images collection, and the registered
        // stream must have received data.
        val saved = shadowOf(pay.contentResolver).insertStatements.last()
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, saved.uri)
        assertEquals("image/png", saved.contentValues.getAsString(MediaStore.Images.Media.MIME_TYPE))
        assertTrue(gallery.size() > 0)
    }
}
