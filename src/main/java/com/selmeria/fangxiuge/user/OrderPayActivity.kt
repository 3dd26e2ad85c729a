/*
 * Shows the payment breakdown and payment QR code for one order. launch passes the order number
 * under the "DATA" extra, initView reads it back and binds the views, and initData sends it to the
 * order-pay-detail endpoint. Only after a successful response does the callback fill the amounts
 * and QR image and attach the preview and save clicks, so taps made before then do nothing.
 */
package com.selmeria.fangxiuge.user

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.selmeria.base.AppConfig
import com.selmeria.base.BaseActivity
import com.selmeria.base.http.HttpManager
import com.selmeria.base.http.RxResult
import com.selmeria.base.http.callback.RxCallback
import com.selmeria.base.util.CheckPermissionUtil
import com.selmeria.base.util.ImageUtil
import com.selmeria.base.util.MoneyUtils
import com.selmeria.base.util.ScreenshotUtil
import com.selmeria.fangxiuge.ImagePreviewActivity
import com.selmeria.fangxiuge.R
import com.selmeria.fangxiuge.entity.OrderPayDetailVO

class OrderPayActivity : BaseActivity() {

    private var orderNo: String? =  ""

    override fun getContentViewId(): Int = R.layout.activity_order_pay

    override fun initView() {
        orderNo = intent.getStringExtra("DATA")
        // Missing and blank extras are both rejected, but finish() only schedules closing, so the
        // rest of this method still runs.
        if (orderNo.isNullOrBlank()){
            showToast("数据异常")
            finish()
        }
        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }

        // These lateinit views are read inside the network callback, so they must be assigned
        // before it fires; reading one unassigned throws UninitializedPropertyAccessException.
        tvDeposit = findViewById(R.id.tv_deposit_amount)
        tvSum = findViewById(R.id.tv_sum)
        tvBalanceAmount = findViewById(R.id.tv_balance_amount)
        tvPaidDeposit = findViewById(R.id.tv_has_paid_deposit)
        tvPaidBalanceAmount = findViewById(R.id.tv_has_paid_balance)
        ivQr = findViewById(R.id.iv_qr)
        tvSave = findViewById(R.id.tv_save_image)

    }

    lateinit var tvDeposit: TextView
    lateinit var tvSum : TextView
    var bitmap:Bitmap? = null
    lateinit var tvBalanceAmount: TextView
    lateinit var tvPaidDeposit : TextView
    lateinit var tvPaidBalanceAmount : TextView
    lateinit var ivQr : ImageView
    lateinit var tvSave:TextView
    override fun initData() {
        val param = mutableMapOf<String, Any?>().apply {
            // The non-null assertion throws if no order number came in the intent.
            put("orderNo", orderNo!!)
        }
        HttpManager.doGet(AppConfig.Api.GET_ORDER_PAY_DETAIL, param,
            object : RxCallback(this, false) {

                override fun onSuccess(result: RxResult) {
                    val orderPayDetailVO = result.getData(OrderPayDetailVO::class.java)
                    // All five amounts pass through MoneyUtils.getMoney, so they share one display
                    // format.
                    tvSum.text =  MoneyUtils.getMoney(orderPayDetailVO.orderAmount)
                    tvDeposit.text = MoneyUtils.getMoney(orderPayDetailVO.depositAmount)
                    tvBalanceAmount.text = MoneyUtils.getMoney(orderPayDetailVO.balanceAmount)
                    tvPaidDeposit.text = MoneyUtils.getMoney(orderPayDetailVO.paidDepositAmount)
                    tvPaidBalanceAmount.text = MoneyUtils.getMoney(orderPayDetailVO.paidBalanceAmount)
                    ImageUtil.load(activity,ivQr,orderPayDetailVO.payQRCode)
                    ivQr.setOnClickListener {
                        // The preview opens the same QR source that was loaded into ivQr.
                        ImagePreviewActivity.launch(this@OrderPayActivity,orderPayDetailVO.payQRCode)
                    }
                    tvSave.setOnClickListener {
                        CheckPermissionUtil.checkStoragePermissions(
                            this@OrderPayActivity,
                            object : CheckPermissionUtil.CheckPermissionListener {
                                override fun onSuccess() {
                                    // Only onSuccess is overridden, so a refused permission saves
                                    // nothing, and the saved image is the whole screen, not only
                                    // the QR code.
                                    ScreenshotUtil.saveScreenshotFromActivity(
                                        this@OrderPayActivity
                                    )
                                }
                            }
                        )

                    }
                }

                override fun onError(errorCode: Int, errorMsg: String?) {
                    // On failure only the message is shown, and the amount fields keep their
                    // layout defaults.
                    showToast(errorMsg)
                }
            })
    }
    companion object {

        const val REQUEST_WRITE_EXTERNAL_STORAGE = 1

        @JvmStatic
        fun launch(context: Context,orderNo:String){
            context.startActivity(Intent(context,OrderPayActivity::class.java).apply {
                // This must match the key initView reads, or the screen closes as soon as it
                // opens.
                putExtra("DATA",orderNo)
            })
        }
    }
}
