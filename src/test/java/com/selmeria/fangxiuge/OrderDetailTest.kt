/*
 * Tests the owner's side of an order once the manager has followed it up: real-name verification
 * with two ID photos, signing the contract with a stored signature, accepting finished work, and
 * the decoration progress screens. Server state is prepared through API calls and helpers such as
 * booking, followUp, sign and pmApi. The owner's actions go through the screens. orderDetail logs
 * the owner in, finds the order's row, opens its scheme screen and places the order to reach the
 * detail. underWay takes an order up to a recorded deposit. The qualifier fixes one screen size
 * for every test here.
 */
package com.selmeria.fangxiuge

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.flyco.tablayout.SegmentTabLayout
import com.luck.picture.lib.basic.PictureSelectorSupporterActivity
import com.luck.picture.lib.config.SelectorProviders
import com.luck.picture.lib.entity.LocalMedia
import com.selmeria.base.util.DateHelper
import com.selmeria.base.widget.NIOSDialog
import com.selmeria.fangxiuge.detail.OrderStepDetailActivity
import com.selmeria.fangxiuge.detail.fragment.SchemeDetailFragment
import com.selmeria.fangxiuge.user.IdentityCertificateActivity
import com.selmeria.fangxiuge.user.OrderDetailActivity
import com.selmeria.fangxiuge.user.OrderPayActivity
import com.selmeria.fangxiuge.user.UserDecorateStepActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.Duration

/** J12 and J15: the home owner's order detail (real-name verification, the contract, acceptance) and the decoration progress. */
@Config(qualifiers = "w360dp-h800dp")
class OrderDetailTest : PmTest() {
    /**
     * This is a getter, so each use reads the current test application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Reads a status number from the order's detail. By default it reads the owner-side detail
     * status, which these tests expect as 3 before signing, 4 after signing and 8 after
     * acceptance.
     */
    private fun status(orderNo: String, key: String = "userOrderDetailStatus") = detail(orderNo)["userOrderVO"].asJsonObject[key].asInt

    /** The order signed and its deposit recorded, so the decoration is under way. */
    private fun underWay(): String {
        // Booking, the manager's follow-up and signing run in this order. The deposit is then read
        // from the server, so the payment matches whatever deposit the server computed.
        val orderNo = booking()
        followUp(orderNo)
        sign(orderNo)
        val deposit = detail(orderNo)["payDetailVO"].asJsonObject["depositAmount"].asDouble
        // Records the deposit as paid offline through the manager's API.
        pmApi("orderPay/payOrder/offline", """{"orderNo":"$orderNo","amount":$deposit,"payTime":"2024-05-01 10:00:00"}""")
        return orderNo
    }

    /** The order's row in the home owner's order list (the orders tab of the home screen). */
    private fun MainActivity.ownerRow(orderNo: String): View {
        click(R.id.rb_order)
        // Polls the whole window, because the list fills asynchronously after the tab opens.
        waitUntil { window.decorView.rows().any { it.texts().contains("订单号：$orderNo") } }
        return window.decorView.row("订单号：$orderNo")
    }

    /** The owner logs in, opens the order's scheme from the order list and places the order. */
    private fun orderDetail(orderNo: String): OrderDetailActivity {
        val main = login(owner, "Abc12345", MainActivity::class.java)
        main.ownerRow(orderNo).tap(R.id.tv_see_schedule)
        val scheme = awaitNext(OrderStepDetailActivity::class.java)
        // This is a lambda, so each call looks up the fragment and button again instead of holding
        // a view from before the fragment was ready. single fails unless exactly one scheme
        // fragment is present.
        val place = { scheme.supportFragmentManager.fragments.filterIsInstance<SchemeDetailFragment>().single().requireView().findViewById<View>(R.id.tv_commit) }
        // settle is called before each check so pending UI work is processed first.
        waitUntil { settle(); place().isShown }
        place().performClick()
        // The detail has loaded (and the button its action) once the greeting shows.
        return next(OrderDetailActivity::class.java).also { d -> waitUntil { d.text(R.id.tv_user_name) == "张三,您好" } }
    }

    /** Picks a photo for the view as the picker would hand it back, once the app has opened the picker. */
    private fun Activity.pickPhoto(id: Int): File {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // the picker ignores a second open within 600 ms
        val view = findViewById<ImageView>(id)
        // The drawable before the pick is kept so that the wait below can detect the new image by
        // identity.
        val before = view.drawable
        click(id)
        // Clicking must start the picker activity. The picker is not run; its answer is handed
        // back through the callback below.
        assertEquals(PictureSelectorSupporterActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        // A temporary file holding a few bytes is the chosen photo. Its name is later matched
        // against the server's stored files and the user's photo URLs.
        val photo = File.createTempFile("idcard", ".png").apply { writeBytes(byteArrayOf(-119, 80, 78, 71, 1, 2, 3)) }
        // Calls the picker's registered result listener directly, with one item whose real path is
        // the file, as a selection would.
        SelectorProviders.getInstance().selectorConfig.onResultCallListener.onResult(arrayListOf(LocalMedia().apply { realPath = photo.path }))
        waitUntil { view.drawable !== before }
        return photo
    }

    private fun RecyclerView.holder(position: Int): RecyclerView.ViewHolder {
        // Holders exist only for items that are laid out, so the list scrolls to the position and
        // then waits for that holder.
        scrollToPosition(position)
        waitUntil { settle(); findViewHolderForAdapterPosition(position) != null }
        return findViewHolderForAdapterPosition(position)!!
    }

    /**
     * The tabs are the children of the layout's first child, so index picks a tab by its position.
     * settle then processes the work the click started.
     */
    private fun OrderStepDetailActivity.tab(index: Int) {
        (findViewById<SegmentTabLayout>(R.id.tab_layout).getChildAt(0) as ViewGroup).getChildAt(index).performClick()
        settle()
    }

    @Test
    fun theSchemesAnswerLandingAfterItsScreenClosedShowsNothing() {
        val orderNo = booking()
        followUp(orderNo)
        login(owner, "Abc12345", MainActivity::class.java)
        // Zero toasts are expected from the scheme screen opened with the order number. The lambda
        // reports the screen ready once any scheme fragment in it is resumed.
        assertEquals(0, toastsAfterClosing(OrderStepDetailActivity::class.java, Intent(app, OrderStepDetailActivity::class.java).putExtra("ORDER_NO", orderNo)) { steps ->
            steps.supportFragmentManager.fragments.filterIsInstance<SchemeDetailFragment>().any { it.isResumed }
        })
    }

    @Test
    fun verifyingTheRealNameWithBothIdPhotosLetsTheOwnerOnToTheContract() {
        val orderNo = booking()
        followUp(orderNo)
        // Camera and storage permissions are granted up front, so picking the photos does not stop
        // at a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val detail = orderDetail(orderNo)
        // Commit first asks, in a dialog, for real-name verification. Confirming that dialog opens
        // the verification screen.
        detail.click(R.id.tv_commit)
        waitUntil { (latestDialog() as? NIOSDialog)?.isShowing == true }
        latestDialog()!!.click(com.selmeria.base.R.id.confirm_btn)
        val verify = next(IdentityCertificateActivity::class.java)
        verify.type(R.id.et_name, "张三")
        verify.type(R.id.et_card_no, "11010119900101123X")
        // The photos are picked in turn. pickPhoto advances the looper clock a second before each
        // open.
        val front = verify.pickPhoto(R.id.iv_front_idcard)
        val back = verify.pickPhoto(R.id.iv_back_idcard)
        verify.click(R.id.tv_commit)
        waitUntil { verify.isFinishing }
        // Server state is read under its lock, as every access to it in these tests is.
        val user = synchronized(server.state) { server.state.users.values.first { it.phone == owner } }
        // After submission the server holds status 2. Each photo URL is the server's files path
        // plus the name of the picked file.
        assertEquals(listOf(2, "张三", "${server.baseUrl()}files/${front.name}", "${server.baseUrl()}files/${back.name}"),
            listOf(user.verificationStatus, user.realName, user.photoFront, user.photoBack))
        assertTrue(synchronized(server.state) { server.state.files.keys.containsAll(listOf(front.name, back.name)) })

        Thread.sleep(1000) // the button ignores a second tap within a second
        detail.click(R.id.tv_commit)
        awaitNext(ContractActivity::class.java)
        // Reopening the verification screen must show the verified label and hide the submit
        // button.
        val again = start(IdentityCertificateActivity::class.java)
        waitUntil { again.text(R.id.tv_ic_status) == "已认证" }
        assertFalse(again.findViewById<View>(R.id.tv_commit).isShown)
    }

    @Test
    fun theContractSignedWithTheStoredSignatureIsRenderedOnTheServerAndCanBeViewed() {
        val orderNo = booking()
        followUp(orderNo)
        // Verification is submitted straight through the API here, so the detail's commit goes on
        // to the contract.
        api("submitRealNameVerification", """{"realName":"张三","idCard":"11010119900101123X"}""", ownerToken)
        val detail = orderDetail(orderNo)
        detail.click(R.id.tv_commit)
        val contract = awaitNext(ContractActivity::class.java)
        // The web view loads the contract template from the server's files path.
        assertEquals(server.baseUrl() + "files/contract/template-CT1.html",
            shadowOf(contract.findViewById<WebView>(R.id.web_view)).lastLoadedUrl)
        val fields = contract.findViewById<RecyclerView>(R.id.rv_field)
        // The adapter's data is read directly so that fields are found by code rather than by
        // position.
        val adapter = fields.adapter as ContractActivity.FieldAdapter
        waitUntil { adapter.data.isNotEmpty() }
        // The party-A name field is filled from the verified real name.
        assertEquals("张三", adapter.data.first { it.code == "partyAName" }.fixValue)
        // The remark's holder is bound first so that its text box exists. The typed text later
        // appears underlined in the signed HTML.
        fields.holder(adapter.data.indexOfFirst { it.code == "remark" }).itemView.findViewById<EditText>(R.id.et_content).setText("周末施工")
        contract.click(R.id.tv_commit)
        // Committing without a signature is refused with a toast, and the order stays at status 3.
        waitUntil { toast() == "请先签名" }
        assertEquals(3, status(orderNo))
        val signature = server.baseUrl() + "files/img/sand.png"
        // A signature is stored for the owner through the API before the sign field is tapped.
        api("userSignature/createSignature", """{"signatureUrl":"$signature"}""", ownerToken)
        val sign = adapter.data.indexOfFirst { it.code == "partyASign" }
        fields.holder(sign).itemView.performClick()
        // Waits for a dialog that has the confirm view, not just any dialog that is showing.
        waitUntil { latestDialog()?.isShowing == true && latestDialog()!!.findViewById<View>(R.id.tv_confirm) != null }
        latestDialog()!!.click(R.id.tv_confirm)
        assertTrue(fields.holder(sign).itemView.findViewById<View>(R.id.iv_sign).isShown)
        contract.click(R.id.tv_commit)
        // Committing closes both the contract and the order detail. The server stores the signed
        // HTML under the order number with the remark and the signature URL, and moves the order
        // to status 4.
        waitUntil { contract.isFinishing }
        assertTrue(detail.isFinishing)
        val html = String(synchronized(server.state) { server.state.files["contract/$orderNo-signed.html"]!! })
        assertTrue(html, html.contains("<u>周末施工</u>") && html.contains("<img src=\"$signature\""))
        assertEquals(4, status(orderNo))

        val deposit = detail(orderNo)["payDetailVO"].asJsonObject["depositAmount"].asDouble
        // The deposit is recorded before the progress screen opens. Its second tab, index 1, is
        // then searched for the link to the signed contract.
        pmApi("orderPay/payOrder/offline", """{"orderNo":"$orderNo","amount":$deposit,"payTime":"2024-05-01 10:00:00"}""")
        OrderStepDetailActivity.launch(contract, orderNo)
        val steps = next(OrderStepDetailActivity::class.java)
        steps.tab(1)
        val links = ArrayList<View>()
        // findViewsWithText fills links with the matching views, and the wait repeats until one is
        // found.
        waitUntil { steps.window.decorView.findViewsWithText(links, "查看已签署合同", View.FIND_VIEWS_WITH_TEXT); links.isNotEmpty() }
        links[0].performClick()
        val preview = next(ContractActivity::class.java)
        // The preview loads the signed copy from the server and hides its bottom layout.
        assertEquals(server.baseUrl() + "files/contract/$orderNo-signed.html",
            shadowOf(preview.findViewById<WebView>(R.id.web_view)).lastLoadedUrl)
        assertFalse(preview.findViewById<View>(R.id.layout_bottom).isShown)
    }

    @Test
    fun acceptingTheFinishedWorkShowsTheManagersPhotosAndTheOrderCompletesOnceAllIsPaid() {
        val orderNo = underWay()
        // The manager submits acceptance with one photo, which is the server's sample image.
        pmApi("workOrder/acceptOrder", """{"orderNo":"$orderNo","acceptPicList":[{"fileName":"done.png","fileSize":1,
            "fileUrl":"${server.baseUrl()}files/img/sand.png","fileType":0}]}""")
        val main = login(owner, "Abc12345", MainActivity::class.java)
        main.ownerRow(orderNo).tap(R.id.tv_go_check)
        val check = awaitNext(OrderDetailActivity::class.java)
        // The commit button reading the pass-acceptance text is taken as the sign that the detail
        // has loaded in acceptance mode.
        waitUntil { check.text(R.id.tv_commit) == "验收通过" }
        assertEquals("前往验收", check.text(R.id.tv_title))
        assertTrue(check.findViewById<View>(R.id.layout_accept_photo).isShown)
        // One accept photo sent gives one child in the flow layout.
        assertEquals(1, check.findViewById<ViewGroup>(R.id.layout_flow).childCount)
        check.click(R.id.tv_commit)
        // confirm answers the confirmation dialog. Acceptance then opens the pay screen and closes
        // the detail.
        confirm()
        awaitNext(OrderPayActivity::class.java)
        assertTrue(check.isFinishing)
        assertEquals(8, status(orderNo))
        // The server's unpaid amount is paid offline. The order status, which is a different key
        // from the detail status, then reads 3.
        val balance = detail(orderNo)["payDetailVO"].asJsonObject["unPaidAmount"].asDouble
        pmApi("orderPay/payOrder/offline", """{"orderNo":"$orderNo","amount":$balance,"payTime":"2024-06-01 10:00:00"}""")
        assertEquals(3, status(orderNo, "userOrderStatus"))
    }

    @Test
    fun theOwnersProgressListsTheManagersStepsInOrderAlsoWhenTheScreenIsRecreated() {
        val orderNo = underWay()
        // Two steps of type 0 and one of type 1 are saved in this order. The type-1 step is shown
        // with a manager-accepted label before its title.
        listOf("水电改造" to 0, "墙面找平" to 0, "隐蔽工程验收" to 1).forEach { (title, step) ->
            pmApi("decorate/decorateStep/save", """{"orderNo":"$orderNo","title":"$title","content":"按图施工","step":$step}""")
        }
        // The first ten characters of the start time are its date part.
        val start = detail(orderNo)["decorateVO"].asJsonObject["decorateStartTime"].asString.take(10)
        val expected = listOf(start, "开展中", "水电改造", "墙面找平", "项目经理已验收", "隐蔽工程验收")
        // The window's texts are filtered down to the expected ones and compared in order. Other
        // texts may appear between them, but each expected text must appear exactly once and in
        // this order.
        fun Activity.lists() = window.decorView.texts().filter { it in expected } == expected
        val main = login(owner, "Abc12345", MainActivity::class.java)
        main.ownerRow(orderNo).tap(R.id.tv_decorate_schedule)
        val progress = awaitNext(UserDecorateStepActivity::class.java)
        waitUntil { settle(); progress.lists() }

        progress.click(R.id.tv_see_detail)
        // The detail screen is built from the intent that the progress screen started, with a
        // controller so it can be recreated below.
        val screen = Robolectric.buildActivity(OrderStepDetailActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        screen.get().tab(2)
        waitUntil { settle(); screen.get().lists() }
        // After recreation the third tab is opened again and must list the same steps.
        screen.recreate()
        screen.get().tab(2)
        waitUntil { settle(); screen.get().lists() }
    }

    @Test
    fun dateHelperReformatsADateTextFormatsMillisAndGivesNothingForABadDate() {
        // The date is parsed with the first pattern and formatted with the second.
        assertEquals("2024-05-06", DateHelper.formatDate("2024-05-06 13:45:00", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"))
        // The millis are computed in the system zone, which the formatted text is expected to use.
        val millis = LocalDateTime.of(2024, 5, 6, 13, 45).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
        assertEquals("2024-05-06 13:45:00", DateHelper.formatDate("yyyy-MM-dd HH:mm:ss", millis))
        // Month 13 gives an empty string rather than rolling over into the next year.
        assertEquals("", DateHelper.formatDate("2024-13-45 00:00:00", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"))
        // A text shorter than the pattern gives an empty string, and so does null.
        assertEquals("", DateHelper.formatDate("2024-05-06", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"))
        assertEquals("", DateHelper.formatDate(null, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"))
    }
}
