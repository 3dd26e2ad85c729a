/*
 * Drives a manager through following up a booked order in the app: a scheme is picked from the
 * library, its goods lines are edited, a rendering is chosen, and the result is either sent to the
 * owner or kept as a stash. followUpScreen opens the pending tab and returns the follow-up screen
 * only once the owner's phone has loaded, so every test starts from a filled screen. Each test
 * checks both what the screens show and what the server holds afterwards. The last test binds one
 * goods or step row holder to two items in turn, so that state left on a reused row is checked.
 */
package com.selmeria.fangxiuge

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.selmeria.fangxiuge.entity.DecorateItem
import com.selmeria.fangxiuge.entity.DecorateStepVO
import com.selmeria.fangxiuge.entity.SchemeGoodsDTO
import com.selmeria.fangxiuge.manager.EditSchemeDetailActivity
import com.selmeria.fangxiuge.manager.FollowUpOrderActivity
import com.selmeria.fangxiuge.manager.GoodEditActivity
import com.selmeria.fangxiuge.manager.MSelectImagePreviewActivity
import com.selmeria.fangxiuge.manager.SchemeLibActivity
import com.selmeria.fangxiuge.manager.adapter.DecorateStepAdapter
import com.selmeria.fangxiuge.manager.adapter.EditGoodsAdapter
import com.selmeria.fangxiuge.manager.adapter.EditGoodsSquareAdapter
import com.selmeria.fangxiuge.user.adapter.GoodsAdapter
import com.selmeria.fangxiuge.user.SchemeDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** J17: following an order up with a scheme from the library, edited, and sent to the home owner or kept as a stash. */
class FollowUpTest : PmTest() {

    /**
     * Reaches the screen the way a manager does, through the pending tab and the order's row,
     * rather than starting the activity with extras.
     */
    private fun followUpScreen(orderNo: String): FollowUpOrderActivity {
        val main = pmMain()
        main.tab("待跟进")
        main.orderRow(orderNo).tap(R.id.tv_go_commit)
        val screen = awaitNext(FollowUpOrderActivity::class.java)
        // The phone line is the last thing to fill in, so waiting for it means the order's detail
        // has arrived before any test clicks.
        waitUntil { screen.text(R.id.tv_phone) == "联系电话：$owner" }
        return screen
    }

    /**
     * Names of the goods rows in on-screen order; the order matters to the drag and send checks
     * below.
     */
    private fun Activity.goods(): List<String> =
        findViewById<View>(R.id.rv_goods).rows().map { it.text(R.id.tv_name) }

    @Test
    fun aLibrarySchemeWithAnAddedLineReorderedAndARenderingReachesTheOwner() {
        // A fresh order each time, so the stash and status checks don't see state left by another
        // test.
        val orderNo = booking()
        val screen = followUpScreen(orderNo)
        screen.click(R.id.tv_choose)
        val lib = next(SchemeLibActivity::class.java)
        waitUntil { lib.findViewById<View>(R.id.rv_data).rows().isNotEmpty() }
        lib.findViewById<View>(R.id.rv_data).row("客厅墙面刷新").performClick()
        val scheme = next(EditSchemeDetailActivity::class.java)
        waitUntil { scheme.findViewById<View>(R.id.tv_confirm).isShown }
        scheme.click(R.id.tv_confirm)
        // Confirming the scheme also closes the library screen behind it, so the follow-up screen
        // is on top again.
        assertTrue(lib.isFinishing)
        // The scheme brings three lines whose prices sum to 2600; the owner's prices asserted
        // later (2100 and 600) imply the discount line is -100.
        assertEquals(listOf("乳胶漆", "石膏找平", "优惠减免"), screen.goods())
        assertEquals("订单金额：￥2600.00元", screen.text(R.id.tv_order_amount))

        // The discount line goes, which lets a line be added.
        screen.findViewById<View>(R.id.rv_goods).row("优惠减免").tap(R.id.iv_delete)
        screen.click(R.id.tv_add_good)
        val add = latestDialog()!!
        add.click(R.id.rb_shop)
        add.findViewById<EditText>(R.id.et_name).setText("吊顶")
        add.findViewById<EditText>(R.id.et_price).setText("300")
        // One tap on the increase button sets a quantity of 2, so this line costs 300 × 2 = 600,
        // the price the owner sees for it below.
        add.click(R.id.iv_increase)
        add.click(R.id.btn_confirm)
        assertFalse(add.isShowing)
        assertEquals(listOf("乳胶漆", "石膏找平", "吊顶"), screen.goods())

        screen.click(R.id.tv_edit)
        screen.forResult(GoodEditActivity::class.java) {
            // The drag helper moves a row one place at a time.
            val rows = findViewById<RecyclerView>(R.id.rv_list).adapter as EditGoodsSquareAdapter
            // Moving 2→1 and then 1→0 turns [latex paint, plaster, ceiling] into [ceiling, latex
            // paint, plaster], which is the order asserted after saving.
            rows.onItemMove(2, 1)
            rows.onItemMove(1, 0)
            click(R.id.btn_save)
            confirm()
        }
        assertEquals(listOf("吊顶", "乳胶漆", "石膏找平"), screen.goods())
        // 600 + 2100 + 600 = 3300: the -100 discount is gone and the new 600 line has been added.
        assertEquals("订单金额：￥3300.00元", screen.text(R.id.tv_order_amount))

        screen.click(R.id.tv_set_3d)
        screen.forResult(MSelectImagePreviewActivity::class.java) {
            // Picks the second image of the preview list; the owner's banner later opens that
            // image's URL.
            findViewById<View>(R.id.recycler_view).rows()[1].tap(R.id.iv_check_status)
            click(R.id.tv_confirm)
        }
        screen.click(R.id.tv_confirm)
        confirm()
        waitUntil { screen.isFinishing }
        assertEquals("提交成功", toast())

        // The same order is then read as the owner, to check that what was sent is what was
        // edited.
        login(owner, "Abc12345", MainActivity::class.java)
        val shown = startFor(SchemeDetailActivity::class.java, orderNo, SchemeDetailActivity.EXTRA_ORDER_NO)
        // The owner's total text ends in a space, so the comparison is exact.
        waitUntil { shown.text(R.id.tv_sum) == "共计：￥3300.00元 " }
        assertEquals(listOf("吊顶", "乳胶漆", "石膏找平"), shown.goods())
        assertEquals(listOf("￥600.00", "￥2100.00", "￥600.00"), shown.findViewById<View>(R.id.rv_goods).rows().map { it.text(R.id.tv_price) })
        shown.findViewById<View>(R.id.convenientBanner).rows()[0].performClick()
        // Tapping the banner page starts a viewer whose URL extra must point at the rendering
        // chosen above.
        val render = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertTrue(render.getStringExtra("URL")!!.endsWith("img/white.png"))
    }

    @Test
    fun aTemporarySaveOverridesAnotherSessionsStashAfterAskingAndTheSendReplacesIt() {
        val orderNo = booking()
        // Puts a stash on the server as if another session had saved one, which is what makes the
        // temporary save ask first.
        followUp(orderNo, hasCache = true)
        val screen = followUpScreen(orderNo)
        // The stashed scheme's name shows once the screen has loaded from that stash.
        waitUntil { screen.text(R.id.tv_scheme_name) == "厨房焕新套餐" }
        screen.type(R.id.et_complete_day, "20")
        screen.click(R.id.tv_temp_save)
        waitUntil { latestDialog()?.isShowing == true }
        assertEquals("其他端已有暂存方案，是否继续？", latestDialog()!!.findViewById<TextView>(com.selmeria.base.R.id.message).text)
        confirm()
        waitUntil { toast() == "暂存成功" }
        // The stash keeps the new 20 days, but the work order stays at status 1 until the scheme
        // is sent.
        assertEquals(20, detail(orderNo)["schemeVO"].asJsonObject["estimatedCompletionDays"].asInt)
        assertEquals(1, detail(orderNo)["workOrderVO"].asJsonObject["workOrderStatus"].asInt)

        screen.click(R.id.tv_confirm)
        confirm()
        waitUntil { screen.isFinishing }
        assertEquals("提交成功", toast())
        val order = detail(orderNo)
        // Sending moves the work order from 1 to 2 and replaces the stash; the owner's copy holds
        // the 20 days and a total of 5900.
        assertEquals(2, order["workOrderVO"].asJsonObject["workOrderStatus"].asInt)
        val sent = api("orderScheme/getByOrderNo?orderNo=$orderNo", null, ownerToken)["data"].asJsonObject
        assertEquals(20, sent["estimatedCompletionDays"].asInt)
        assertEquals(5900.0, sent["orderAmount"].asDouble, 0.001)
    }

    @Test
    fun goodsEditingRefusesABadPriceAndABadQuantityWithTheirOwnMessages() {
        val goods = arrayListOf(SchemeGoodsDTO("乳胶漆", "", 35.0, 60))
        val edit = start(GoodEditActivity::class.java, Intent().putParcelableArrayListExtra("DATA", goods))
        val row = edit.findViewById<View>(R.id.rv_list).rows()[0]
        // Every save goes through the confirmation dialog, and the toast that follows tells which
        // check failed.
        fun save(): String? {
            edit.click(R.id.btn_save)
            confirm()
            return toast()
        }
        row.findViewById<EditText>(R.id.et_price).setText("")
        // An empty price is refused with the price message.
        assertEquals("价格错误，请重新输入", save())
        row.findViewById<EditText>(R.id.et_price).setText("36.5")
        row.findViewById<EditText>(R.id.et_num).setText("-2")
        // With a valid price, a quantity of -2 gets its own quantity message, and the screen stays
        // open.
        assertEquals("数量错误，请重新输入", save())
        assertFalse(edit.isFinishing)
        row.findViewById<EditText>(R.id.et_num).setText("50")
        save()
        assertTrue(edit.isFinishing)
        val back = shadowOf(edit).resultIntent.getParcelableArrayListExtra<SchemeGoodsDTO>("DATA")!![0]
        // The saved line comes back in the result under the same DATA key, with the edited price
        // 36.5 and quantity 50.
        assertEquals(listOf(36.5, 50.0), listOf(back.price, back.number.toDouble()))
    }

    /** A holder made for the first row and bound to the second after [between], as a scrolled list reuses it. */
    private fun <T> BaseQuickAdapter<T, BaseViewHolder>.reused(activity: Activity, rows: List<T>, between: (BaseViewHolder) -> Unit = {}): BaseViewHolder {
        // The holder is built from a real RecyclerView with a layout manager, because the adapter
        // needs a parent for onCreateViewHolder.
        setNewInstance(rows.toMutableList())
        val list = RecyclerView(activity).also { it.layoutManager = LinearLayoutManager(activity); it.adapter = this }
        // Binding 0, then running between, then binding 1 is what a scroll does to a recycled
        // holder; any state set on row 0 must not carry over to row 1.
        return onCreateViewHolder(list, getItemViewType(0)).also { onBindViewHolder(it, 0); between(it); onBindViewHolder(it, 1) }
    }

    @Test
    fun aReusedGoodsOrStepRowShowsOnlyItsOwnItem() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // Both goods adapters are held to the same rule.
        for (adapter in listOf(GoodsAdapter(), EditGoodsAdapter(null))) {
            val line = SchemeGoodsDTO("乳胶漆", "", 35.0, 60)
            // The second row is a discount-only item made from its amount.
            val discount = adapter.reused(activity, listOf(line, SchemeGoodsDTO(30.0)))
            discount.getView<View>(R.id.ll_title).performClick()
            assertEquals(View.GONE, discount.getView<View>(R.id.ll_hide).visibility)
            // Clicking the title on the holder now bound to the discount neither opens the
            // discount's hidden part nor flips the first line's show flag.
            assertFalse(line.show)
        }

        // A step with one record, so that the first row has sub-items to expand.
        val record = DecorateStepVO("1", "o", "水电改造完成", "", listOf(), true, true, 1, "p", "", "", "")
        val steps = DecorateStepAdapter(activity, false)
        // Expanding the first row between the binds must not leave its sub-list on the second row,
        // whose item list is null.
        val empty = steps.reused(activity, listOf(DecorateItem(listOf(record), "水电", 2), DecorateItem(null, "油漆", 2))) {
            it.getView<View>(R.id.iv_arrow).performClick()
        }
        // The null-list step has no sub-adapter and shows its empty layout.
        assertNull(empty.getView<RecyclerView>(R.id.rv_item).adapter)
        assertEquals(View.VISIBLE, empty.getView<View>(R.id.layout_hide).visibility)
    }
}
