package com.selmeria.fangxiuge

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonParser
import com.selmeria.base.http.HttpManager
import com.selmeria.base.util.RSAUtil
import com.selmeria.base.util.ViewUtils
import com.selmeria.server.ReplacementServer
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.After
import org.junit.Before
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import okhttp3.OkHttpClient
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import java.util.concurrent.atomic.AtomicInteger

/**
 * Base of the app's tests: the app runs as its host starts it (Application and manifest), against the
 * replacement server, which is started once and shared by all tests (each test uses its own phone numbers).
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    companion object {
        lateinit var server: ReplacementServer
        private val phones = AtomicInteger((System.nanoTime() % 100000).toInt())

        @JvmStatic
        @BeforeClass
        fun startServer() {
            if (!::server.isInitialized) {
                server = ReplacementServer.start(0)
            }
            System.setProperty("base.url", server.baseUrl())
            System.setProperty("qiniu.upload.url", server.baseUrl() + "qiniu/upload")
            System.setProperty("files.url", server.baseUrl() + "files/")
        }

        /** A phone number no test has used yet. */
        fun newPhone(): String = "137" + String.format("%08d", phones.incrementAndGet())
    }

    /** Runs the main looper until the condition holds; HTTP answers arrive on background threads. */
    fun waitUntil(timeoutMs: Long = 20_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            if (System.currentTimeMillis() > end) fail("timed out waiting")
            Thread.sleep(20)
        }
    }

    private val screens = mutableListOf<ActivityController<*>>()

    /** Each test starts as a fresh process would: no click held by the app's fast-click guard, no old subscribers. */
    @Before
    fun freshProcess() {
        ViewUtils::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, 0L)
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
    }

    /** Waits until no call is on its way and the answers have landed. */
    fun awaitAnswers() {
        val client = HttpManager::class.java.getDeclaredField("client").apply { isAccessible = true }.get(null) as OkHttpClient?
        waitUntil { client == null || client.dispatcher.runningCallsCount() + client.dispatcher.queuedCallsCount() == 0 }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Lets answers still on their way land on their screens, then closes them, as when the app's process ends. */
    @After
    fun closeScreens() {
        awaitAnswers()
        screens.reversed().forEach { runCatching { it.close() } }
    }

    /** Opens the screen and closes it again while the server holds back every answer; returns the toasts the late answers showed. */
    fun <T : Activity> toastsAfterClosing(cls: Class<T>, intent: Intent, opened: (T) -> Boolean): Int {
        val before = ShadowToast.shownToastCount()
        synchronized(server.state) {
            val screen = Robolectric.buildActivity(cls, intent).setup()
            waitUntil(5_000) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); opened(screen.get()) }
            screen.pause().stop().destroy()
        }
        awaitAnswers()
        return ShadowToast.shownToastCount() - before
    }

    /** Starts the LAUNCHER activity of the manifest, as the phone's launcher does. */
    fun launch(): Activity {
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        return start(Class.forName(intent.component!!.className) as Class<Activity>, intent)
    }

    fun <T : Activity> start(cls: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(cls, intent).also { screens.add(it) }.setup().get()

    /** The screen the app asked to start last, which must be of the given class, started and resumed. */
    fun <T : Activity> next(cls: Class<T>): T {
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            ?: fail("no activity was started") as Nothing
        assertEquals(cls.name, intent.component!!.className)
        return start(cls, intent)
    }

    /** Waits for the app to start a screen of the given class and starts it. */
    fun <T : Activity> awaitNext(cls: Class<T>): T {
        var intent: Intent? = null
        waitUntil { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.also { intent = it } != null }
        assertEquals(cls.name, intent!!.component!!.className)
        return start(cls, intent)
    }

    /** Runs the screen this one started for a result, lets [drive] act on it, then hands its result back. */
    fun <T : Activity> Activity.forResult(cls: Class<T>, drive: T.() -> Unit) {
        shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        val started = shadowOf(this).nextStartedActivityForResult
        assertEquals(cls.name, started.intent.component!!.className)
        val screen = start(cls, started.intent)
        screen.drive()
        shadowOf(this).callOnActivityResult(started.requestCode, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun latestDialog(): Dialog? = ShadowDialog.getLatestDialog()

    /** The latest toast's text; the app's toasts (blankj ToastUtils) put it in their own view. */
    fun toast(): String? =
        ShadowToast.getLatestToast()?.view?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    fun Activity.click(id: Int) {
        findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun Dialog.click(id: Int) {
        findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The newest SMS code the server sent to the phone, read back as the phone would receive it. */
    fun smsCode(phone: String): String {
        val messages = JsonParser.parseString(http("GET", "sms/inbox?phone=$phone", null)).asJsonObject["data"].asJsonArray
        return messages.last().asJsonObject["code"].asString
    }

    /** Calls the server as another client would (e.g. to make an account a test starts from); returns the body. */
    fun http(method: String, path: String, json: String?, token: String? = null): String {
        val c = URL(server.baseUrl() + path).openConnection() as HttpURLConnection
        c.requestMethod = method
        token?.let { c.setRequestProperty("Authorization", it) }
        if (json != null) {
            c.doOutput = true
            c.setRequestProperty("Content-Type", "application/json")
            c.outputStream.use { it.write(json.toByteArray()) }
        }
        return c.inputStream.use { String(it.readBytes()) }
    }

    fun api(path: String, json: String?, token: String? = null) =
        JsonParser.parseString(http(if (json == null) "GET" else "POST", "api/house-repair/$path", json, token)).asJsonObject

    /** Logs in on the app's login screen with a password; returns the screen the app opens next. */
    fun <T : Activity> login(phone: String, password: String, lands: Class<T>): T {
        passwordLogin(phone, password).click(R.id.tv_commit)
        return awaitNext(lands)
    }

    /** The login screen switched to password login, filled in and agreed, not yet sent. */
    fun passwordLogin(phone: String, password: String): LoginActivity {
        val login = start(LoginActivity::class.java)
        login.click(R.id.tv_valide_code_login)
        login.type(R.id.et_phone, phone)
        login.type(R.id.et_secret, password)
        login.findViewById<CheckBox>(R.id.cb_confirm).isChecked = true
        return login
    }

    /** Registers a home owner through the server's own API; returns the login token. */
    fun registerOwner(phone: String = newPhone(), password: String = "Abc12345"): String {
        api("public/sms/sendVerifyCode", """{"phone":"$phone"}""")
        val key = api("public/getPublicKey", null)["data"].asJsonObject["publicKey"].asString
        val encrypted = RSAUtil.encryptWithPublicKey(password, key).replace("\n", "\\n")
        val answer = api("public/user/registerOrLogin",
            """{"phone":"$phone","verifyCode":"${smsCode(phone)}","password":"$encrypted"}""")
        return answer["data"].asJsonObject["accessToken"].asString
    }
}

// List and text helpers.

/** The rows of the innermost lists under this view, as laid out on screen (pagers are lists of pages). */
fun View.rows(): List<View> = if (this !is ViewGroup) emptyList() else
    (0 until childCount).map { getChildAt(it) }.flatMap { it.rows().ifEmpty { if (this is RecyclerView) listOf(it) else emptyList() } }

/** The row under this view that shows the text (in any of its TextViews). */
fun View.row(text: String): View = rows().first { it.texts().any { t -> t.contains(text) } }

fun View.texts(): List<String> = when (this) {
    is TextView -> listOf(text.toString())
    is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
    else -> emptyList()
}

fun View.text(id: Int): String = findViewById<TextView>(id).text.toString()

fun Activity.text(id: Int): String = findViewById<TextView>(id).text.toString()
