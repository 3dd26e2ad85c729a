/*
 * Shows a contract page in a WebView. When the screen is started with a template id and an order
 * number, it also loads the contract's fields into a list below the page. Text rows write edits
 * straight into their ContractFieldVO. Signature rows call chooseSignature, and the signature
 * picked there, either the stored one from the dialog or a new one from SignaturePersonalActivity
 * through onActivityResult, ends in setSignature. commit posts the edited field list and, on
 * success, posts EventClose and finishes. Without TEMPLATE_ID the screen only shows the page and
 * hides the bottom bar.
 */
package com.selmeria.fangxiuge

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.text.TextWatcher
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.widget.doAfterTextChanged
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.selmeria.base.AppConfig
import com.selmeria.base.BaseActivity
import com.selmeria.base.entity.LoginInfoUtil
import com.selmeria.base.http.HttpManager
import com.selmeria.base.http.RxResult
import com.selmeria.base.http.callback.RxCallback
import com.selmeria.base.util.ImageUtil
import com.selmeria.fangxiuge.entity.ContractFieldVO
import com.selmeria.fangxiuge.entity.UserSignatureVO
import com.selmeria.fangxiuge.event.EventClose
import com.selmeria.fangxiuge.user.signature.SignaturePersonalActivity
import org.greenrobot.eventbus.EventBus

/**
 * 合同: fills and signs a template for an order (launchContract), or shows a signed one
 * (launchPreview, no fields).
 */
class ContractActivity : BaseActivity() {

    private lateinit var webView: WebView
    private val adapter = FieldAdapter()

    override fun getContentViewId(): Int = R.layout.activity_contract

    override fun initView() {
        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }
        webView = findViewById(R.id.web_view)
        // A plain WebViewClient makes the WebView load the links the user follows itself, instead
        // of passing them to another app.
        webView.webViewClient = WebViewClient()
        val rvField = findViewById<RecyclerView>(R.id.rv_field)
        rvField.layoutManager = LinearLayoutManager(this)
        rvField.adapter = adapter
        findViewById<View>(R.id.tv_commit).setOnClickListener { commit() }
    }

    override fun initData() {
        // A missing URL extra loads the empty string.
        webView.loadUrl(intent.getStringExtra("URL") ?: "")
        // launchPreview omits TEMPLATE_ID and launchContract always sets it, so a missing value
        // marks the read-only preview.
        if (intent.getStringExtra("TEMPLATE_ID") == null) {
            findViewById<TextView>(R.id.tv_title).text = "查看合同"
            findViewById<View>(R.id.layout_bottom).visibility = View.GONE
            return
        }
        val params = mutableMapOf<String, Any>()
        // launchContract sets both extras, so the !! holds for screens it starts.
        params["templateId"] = intent.getStringExtra("TEMPLATE_ID")!!
        params["orderNo"] = intent.getStringExtra("ORDER_NO")!!
        HttpManager.doGet(AppConfig.Api.GET_LIST_WORD_FILED, params, object : RxCallback(this, true) {
            override fun onSuccess(result: RxResult) {
                // The server list replaces the adapter data, and each row's itemType picks its
                // layout in FieldAdapter.
                adapter.setNewInstance(result.getList(Array<ContractFieldVO>::class.java))
            }

            override fun onError(errorCode: Int, errorMsg: String?) {
                showToast(errorMsg)
            }
        })
    }

    private fun commit() {
        val params = mutableMapOf<String, Any>()
        params["templateId"] = intent.getStringExtra("TEMPLATE_ID")!!
        params["orderNo"] = intent.getStringExtra("ORDER_NO")!!
        // adapter.data is sent as it stands, so it carries every fixValue typed in or chosen as a
        // signature, along with the read-only values from the server.
        params["fieldList"] = adapter.data
        HttpManager.doPostJson(AppConfig.Api.POST_RENDER_WORD, params, object : RxCallback(this, true) {
            override fun onSuccess(result: RxResult?) {
                showToast("签署成功")
                // Closes the order screens that led here.
                EventBus.getDefault().post(EventClose())
                finish()
            }

            override fun onError(errorCode: Int, errorMsg: String?) {
                showToast(errorMsg)
            }
        })
    }

    /**
     * Offers the stored signature, or drawing a new one when there is none or the user wants another.
     */
    private fun chooseSignature(pos: Int) {
        val params = mutableMapOf<String, Any>()
        params["userId"] = LoginInfoUtil.getLoginInfo().userId
        HttpManager.doGet(AppConfig.Api.GET_VIEW_SIGN, params, object : RxCallback(this, false) {
            override fun onSuccess(result: RxResult) {
                val sign = result.getData(UserSignatureVO::class.java)
                if (sign == null) {
                    // With no stored signature the user goes straight to drawing one, and pos
                    // travels with that screen so the result can find its row.
                    SignaturePersonalActivity.launch(this@ContractActivity, pos)
                    return
                }
                val dialog = Dialog(this@ContractActivity, com.selmeria.base.R.style.ios_dialog_style)
                dialog.setContentView(R.layout.dialog_signature_dialog)
                ImageUtil.load(this@ContractActivity, dialog.findViewById(R.id.iv_sign), sign.signatureUrl)
                dialog.findViewById<View>(R.id.tv_confirm).setOnClickListener {
                    dialog.dismiss()
                    // Confirming puts the stored signature's URL on this row.
                    setSignature(pos, sign.signatureUrl)
                }
                dialog.findViewById<View>(R.id.tv_cancel).setOnClickListener {
                    dialog.dismiss()
                    // Cancelling means drawing a new signature instead of using the stored one.
                    SignaturePersonalActivity.launch(this@ContractActivity, pos)
                }
                dialog.show()
            }

            override fun onError(errorCode: Int, errorMsg: String?) {
                showToast(errorMsg)
            }
        })
    }

    private fun setSignature(pos: Int, url: String?) {
        // Only the model changes here; notifyItemChanged rebinds the row, so convert shows the
        // image.
        adapter.data[pos].fixValue = url
        adapter.notifyItemChanged(pos)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // SignaturePersonalActivity hands back the row position as POS and the image as URL; a
        // missing POS reads as 0.
        if (requestCode == SignaturePersonalActivity.CODE && resultCode == Activity.RESULT_OK && data != null) {
            setSignature(data.getIntExtra("POS", 0), data.getStringExtra("URL"))
        }
    }

    /**
     * valueType 1 is a text row, 2 a signature row; fields with editFlag false are filled by the
     * server and shown read-only.
     */
    inner class FieldAdapter : BaseMultiItemQuickAdapter<ContractFieldVO, BaseViewHolder>(null) {
        init {
            addItemType(1, R.layout.dialog_sign_item_input_text)
            addItemType(2, R.layout.dialog_sign_item_input_sign_photo)
        }

        override fun convert(holder: BaseViewHolder, item: ContractFieldVO) {
            holder.setText(R.id.tv_name, item.name)
            if (item.itemType == 1) {
                val etContent = holder.getView<EditText>(R.id.et_content)
                // A recycled row drops the watcher of the field it showed before.
                (etContent.tag as? TextWatcher)?.let { etContent.removeTextChangedListener(it) }
                // The old watcher is already removed, so setting the stored text here does not
                // write back into the model.
                etContent.setText(item.fixValue)
                etContent.isEnabled = item.editFlag
                // doAfterTextChanged returns the watcher it adds, and keeping it in the tag lets
                // the next bind of this view remove it.
                etContent.tag = etContent.doAfterTextChanged { item.fixValue = it.toString() }
            } else {
                // A null or blank fixValue counts as unsigned, so the hint shows instead of the
                // image.
                val signed = !item.fixValue.isNullOrBlank()
                holder.setGone(R.id.iv_sign, !signed).setGone(R.id.tv_sign_hint, signed)
                if (signed) ImageUtil.load(this@ContractActivity, holder.getView<ImageView>(R.id.iv_sign), item.fixValue!!)
                // The position is read at click time, so it follows the row even after the list
                // has changed.
                holder.itemView.setOnClickListener { if (item.editFlag) chooseSignature(holder.bindingAdapterPosition) }
            }
        }
    }

    companion object {
        /**
         * Starts fill-and-sign mode; all three extras are read in initData and commit.
         */
        fun launchContract(context: Context, url: String, templateId: String, orderNo: String) {
            val intent = Intent(context, ContractActivity::class.java)
            intent.putExtra("URL", url)
            intent.putExtra("TEMPLATE_ID", templateId)
            intent.putExtra("ORDER_NO", orderNo)
            context.startActivity(intent)
        }

        /**
         * Without TEMPLATE_ID the activity opens in preview mode.
         */
        fun launchPreview(context: Context, url: String) {
            val intent = Intent(context, ContractActivity::class.java)
            intent.putExtra("URL", url)
            context.startActivity(intent)
        }
    }
}
