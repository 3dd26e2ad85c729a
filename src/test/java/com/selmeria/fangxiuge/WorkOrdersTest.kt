/*
 * Robolectric tests of a project manager's work orders. PmTest builds each order through the
 * server's API: the owner's booking, the follow-up with scheme S1, and the real-name check with
 * contract signing. The tests then drive the manager's screens only for the step under test,
 * checking what the screens show and the order state read back through orderDetail. The owner and
 * the manager each hold their own access token, and the tests call booking, followUp and sign in
 * that order.
 */
package com.selmeria.fangxiuge

import android.app.Activity
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.Dialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.flyco.tablayout.CommonTabLayout
import com.google.gson.JsonObject
import com.selmeria.base.util.RSAUtil
import com.selmeria.base.widget.NIOSDialog
import com.selmeria.fangxiuge.manager.DecorateStepActivity
import com.selmeria.fangxiuge.manager.UserPayTagActivity
import com.selmeria.fangxiuge.manager.WorkOrderDetailActivity
import com.selmeria.fangxiuge.user.UserDecorateStepActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** A project manager's work on a home owner's booking; the booking and the steps before the one tested go through the server's API. */
abstract class PmTest : AppTest() {
    /**
     * JUnit makes a new instance for each test method, so each test books for its own owner phone.
     */
    val owner = newPhone()
    /**
     * Set by booking on its first call; sign reads it, so calling sign before any booking throws
     * UninitializedPropertyAccessException.
     */
    lateinit var ownerToken: String
    /**
     * Computed on first read and reused for this test instance: the server's public key encrypts
     * the manager password, and the login response's accessToken is kept.
     */
    val pmToken: String by lazy {
        val key = api("public/getPublicKey", null)["data"].asJsonObject["publicKey"].asString
        // Any line breaks in the encrypted text become the two characters backslash and n, so the
        // value stays a valid JSON string inside the request body below.
        val password = RSAUtil.encryptWithPublicKey("Pm123456", key).replace("\n", "\\n")
        api("public/user/passwordLogin", """{"phone":"13900000002","password":"$password"}""")["data"].asJsonObject["accessToken"].asString
    }

    /** The home owner (registered on the first call) books a repair of the given areas; returns the order number. */
    fun booking(areas: String = "201,202"): String {
        // The isInitialized check registers the owner once per test instance, so two bookings in
        // one test belong to the same owner.
        if (!::ownerToken.isInitialized) ownerToken = registerOwner(owner)
        // Returns data as a string, the new order number. The areas are pasted raw into the JSON
        // array, so "201,202" becomes [201,202] and "203" becomes [203].
        return api("userOrder/createOrder", """{"userName":"张三","phone":"$owner","address":"广东省深圳市南山区桃园路88号3栋501",
            "addressDetail":{"provinceName":"广东省","cityName":"深圳市","districtName":"南山区"},
            "repairAreaIds":[$areas],"repairProblem":"墙面开裂"}""", ownerToken)["data"].asString
    }

    /**
     * Fails the test unless the response code is 200, with the whole response as the assertion
     * message, so a rejected setup step stops the test at that step.
     */
    fun pmApi(path: String, json: String?): JsonObject = api(path, json, pmToken).also { assertEquals(it.toString(), 200, it["code"].asInt) }

    /**
     * Reads the order with the manager's token and userType=2 and returns the data object whose
     * workOrderVO, payDetailVO, userOrderVO and decorateVO sections the tests assert on.
     */
    fun detail(orderNo: String): JsonObject = pmApi("userOrder/orderDetail?orderNo=$orderNo&userType=2", null)["data"].asJsonObject

    /** The manager sends the library scheme S1 (5900 yuan) to the home owner; hasCache keeps it as a stash instead. */
    fun followUp(orderNo: String, hasCache: Boolean = false) {
        // The data element is inserted unchanged as schemeInfo, so the follow-up carries scheme S1
        // exactly as the server returned it.
        val scheme = pmApi("scheme/getSchemeById?id=S1", null)["data"]
        pmApi("workOrder/followUpOrder", """{"orderNo":"$orderNo","hasCache":$hasCache,"estimatedCompletionDays":15,"schemeInfo":$scheme}""")
    }

    /** The home owner verifies their name and signs the contract, which leaves the deposit to pay. */
    fun sign(orderNo: String) {
        // This response is not checked; only the contract call below is asserted.
        api("submitRealNameVerification", """{"realName":"张三","idCard":"11010119900101123X"}""", ownerToken)
        // Uses the owner's token, so a booking must come first; partyASign is the only field value
        // sent.
        val signed = api("api/contract/renderWord", """{"orderNo":"$orderNo","fieldValues":{"partyASign":"https://cdn.files.example/s.png"}}""", ownerToken)
        assertEquals(signed.toString(), 200, signed["code"].asInt)
    }

    /**
     * Uses the same phone and password as pmToken, so the screens and the API calls act as one
     * manager.
     */
    fun pmMain(): MainActivity = login("13900000002", "Pm123456", MainActivity::class.java)

    /**
     * Advances the paused main looper's clock by one second and runs what falls due, for UI work
     * posted with a delay.
     */
    fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    /** Picks a status tab of the work list. */
    fun MainActivity.tab(title: String) {
        val tabs = findViewById<CommonTabLayout>(R.id.tab_layout)
        // The tab is found by its title text; first throws NoSuchElementException when no tab has
        // that title.
        val i = (0 until tabs.tabCount).first { tabs.getTitleView(it).text == title }
        (tabs.getChildAt(0) as ViewGroup).getChildAt(i).performClick()
        settle()
    }

    /** The order's row in the list on screen, found with the list's search (only the first rows fit on the screen). */
    fun Activity.orderRow(orderNo: String): View {
        // Typing the order number narrows the list. The wait needs exactly one row, reading 订单号：
        // followed by the number, so a list still showing older rows keeps the wait going.
        type(R.id.et_search_key, orderNo)
        waitUntil { window.decorView.rows().map { it.findViewById<TextView>(R.id.tv_number)?.text?.toString() } == listOf("订单号：$orderNo") }
        return window.decorView.rows()[0]
    }

    fun View.tap(id: Int) {
        findViewById<View>(id).performClick()
        // Idling runs what the click posted to the main looper, so the next screen or dialog
        // exists when the caller looks for it.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Confirms the question the screen asks (NIOSDialog). */
    fun confirm() {
        // The question can appear after the click returns, so this waits for a shown NIOSDialog; a
        // dialog of another type keeps it waiting.
        waitUntil { (latestDialog() as? NIOSDialog)?.isShowing == true }
        latestDialog()!!.click(com.selmeria.base.R.id.confirm_btn)
    }

    /**
     * Starts the activity with the order number in the given extra, which is DATA unless told
     * otherwise.
     */
    fun <T : Activity> startFor(cls: Class<T>, orderNo: String, extra: String = "DATA"): T =
        start(cls, Intent(RuntimeEnvironment.getApplication(), cls).putExtra(extra, orderNo))
}

/** J16, J18-J20: the manager's work list, terminating, an offline payment and decoration steps. */
class WorkOrdersTest : PmTest() {

    @Test
    fun aNewBookingIsListedUnderToFollowUpAndTheSearchFindsIt() {
        val orderNo = booking()
        // The wait below expects this later booking as the top row, so the list shows the newest
        // first and orderRow must find the earlier one through the search.
        val other = booking("203")
        val main = pmMain()
        main.tab("待跟进")
        waitUntil { main.window.decorView.rows().firstOrNull()?.texts()?.contains("订单号：$other") == true }
        val row = main.orderRow(orderNo)
        assertEquals("待跟进", row.text(R.id.tv_status))
        // The default areas 201 and 202 show as one combined text.
        assertEquals("客厅卧室", row.text(R.id.tv_repair_target_desc))
        assertTrue(row.texts().containsAll(listOf("联系电话：", owner, "修缮内容：", "墙面开裂")))
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.tv_go_commit).visibility)
    }

    @Test
    fun terminatingAFollowedUpOrderNeedsARemarkAndMovesItToTerminated() {
        val orderNo = booking()
        followUp(orderNo)
        val main = pmMain()
        main.tab("已跟进")
        // The row's tv_finish opens the detail screen, where the termination happens.
        main.orderRow(orderNo).tap(R.id.tv_finish)
        val screen = awaitNext(WorkOrderDetailActivity::class.java)
        waitUntil { screen.text(R.id.tv_status) == "已跟进" }
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.layout_remark).visibility)
        screen.click(R.id.tv_confirm)
        confirm()
        // The first confirmation without a remark only raises this toast, and the screen stays
        // open for the remark.
        assertEquals("请填写备注", toast())
        screen.type(R.id.et_remark, "业主另有安排")
        screen.click(R.id.tv_confirm)
        confirm()
        waitUntil { screen.isFinishing }
        assertEquals("终止成功", toast())
        // 6 is the workOrderStatus the server reports after termination, checked through the API
        // rather than on the screen.
        assertEquals(6, detail(orderNo)["workOrderVO"].asJsonObject["workOrderStatus"].asInt)

        main.tab("已终止")
        assertEquals("已终止", main.orderRow(orderNo).text(R.id.tv_status))
    }

    @Test
    fun anOfflineDepositMovesASignedOrderToUnderConstruction() {
        val orderNo = booking()
        followUp(orderNo)
        sign(orderNo)
        // The deposit is read from the server, so the test types what the signed contract asks
        // for, not a fixed number.
        val deposit = detail(orderNo)["payDetailVO"].asJsonObject["depositAmount"].asDouble
        val main = pmMain()
        main.tab("已成交")
        main.orderRow(orderNo).tap(R.id.tv_user_pay)
        val pay = awaitNext(UserPayTagActivity::class.java)
        // 5900.00 is the amount of scheme S1, sent by followUp, shown with two decimals.
        waitUntil { pay.text(R.id.tv_sum) == "方案金额：5900.00元" }
        // Double.toString keeps a trailing .0, so a deposit of 1770 would be typed as 1770.0.
        pay.type(R.id.et_num, deposit.toString())
        pay.click(R.id.tv_pay_time)
        // The date picker opens first and the time picker after it; each is accepted with its
        // preset value.
        pick<DatePickerDialog>()
        pick<TimePickerDialog>()
        pay.click(R.id.tv_confirm)
        confirm()
        waitUntil { pay.isFinishing }
        assertEquals("提交成功", toast())
        val order = detail(orderNo)
        // 5 is the userOrderDetailStatus the server reports once the offline deposit is recorded.
        assertEquals(5, order["userOrderVO"].asJsonObject["userOrderDetailStatus"].asInt)
        // Both amounts are doubles, so they are compared with a tolerance of 0.001.
        assertEquals(deposit, order["payDetailVO"].asJsonObject["paidAmount"].asDouble, 0.001)
    }

    /**
     * Reified T lets the as? T check run at run time. Both picker dialogs are AlertDialogs, so
     * their positive button accepts the preset value.
     */
    private inline fun <reified T : Dialog> pick() {
        waitUntil { (latestDialog() as? T)?.isShowing == true }
        (latestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun aDecorationStepShowsInTheOwnersProgressAndAcceptingTheWorkMovesItOn() {
        val orderNo = booking()
        followUp(orderNo)
        sign(orderNo)
        val deposit = detail(orderNo)["payDetailVO"].asJsonObject["depositAmount"].asDouble
        // Records the deposit through the API instead of through the payment screen that the
        // previous test drives.
        pmApi("orderPay/payOrder/offline", """{"orderNo":"$orderNo","amount":$deposit,"payTime":"2024-05-01 10:00"}""")
        val main = pmMain()
        main.tab("已成交")
        main.orderRow(orderNo).tap(R.id.tv_decorate_step)
        val steps = awaitNext(DecorateStepActivity::class.java)
        waitUntil { steps.text(R.id.tv_user_name) == "张三,您好" }
        steps.click(R.id.tv_add_status)
        val dialog = latestDialog()!!
        dialog.click(R.id.btn_commit)
        // Committing with an empty title only raises this toast.
        assertEquals("请输入进度标题", toast())
        dialog.findViewById<EditText>(R.id.et_title).setText("水电改造完成")
        dialog.findViewById<EditText>(R.id.et_content).setText("线管已全部更换")
        dialog.click(R.id.rb_open_false)
        dialog.click(R.id.btn_commit)
        // The dialog closes on a valid commit before the save toast arrives, hence the wait that
        // follows.
        assertFalse(dialog.isShowing)
        waitUntil { toast() == "保存成功" }
        waitUntil { steps.window.decorView.texts().contains("水电改造完成") }
        // The order's first step, the one just added, read back from the server.
        val step = detail(orderNo)["decorateVO"].asJsonObject["decorateSteps"].asJsonArray[0].asJsonObject
        // With rb_open_false chosen, the step is visible to the user but not to the supplier.
        assertEquals(listOf(true, false), listOf(step["userVisible"].asBoolean, step["supplierVisible"].asBoolean))

        main.orderRow(orderNo).tap(R.id.tv_go_check)
        val check = awaitNext(WorkOrderDetailActivity::class.java)
        waitUntil { check.text(R.id.tv_confirm) == "验收完成" }
        check.click(R.id.tv_confirm)
        confirm()
        waitUntil { check.isFinishing }
        // 4 is the workOrderStatus the server reports after the acceptance.
        assertEquals(4, detail(orderNo)["workOrderVO"].asJsonObject["workOrderStatus"].asInt)

        // The app switches to the owner, who logs in with the phone registered by booking.
        login(owner, "Abc12345", MainActivity::class.java)
        val progress = startFor(UserDecorateStepActivity::class.java, orderNo)
        // Both the step's title and its content reach the owner's progress screen, matching its
        // user-visible flag.
        waitUntil { progress.window.decorView.texts().containsAll(listOf("水电改造完成", "线管已全部更换")) }
    }
}
