/*
 * Covers sign-in against the test server: registering and resetting a password with SMS codes read
 * from the server's inbox, logging in by code or by password, choosing a role, an expired session
 * on launch, and inputs refused by the client or by the server. typeSmsCode is the shared step. It
 * requests a code, waits until the get-code button is disabled, and types the code the server
 * recorded for the phone. Each successful login is checked by the tabs the home screen shows,
 * which differ by role.
 */
package com.selmeria.fangxiuge

import android.app.Activity
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.selmeria.base.entity.LoginInfoUtil
import com.selmeria.base.entity.RegisterOrLoginVO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/** J2-J5 and J25: register, log in, reset the password, choose a role, and the session running out. */
class SignInTest : AppTest() {

    /**
     * An account the server already holds, logged into below with the password User1234.
     */
    private val owner = "13900000001"

    /**
     * Sets the checkbox directly instead of clicking it, so the result does not depend on its
     * previous state.
     */
    private fun Activity.tick(id: Int) { findViewById<CheckBox>(id).isChecked = true }

    /** Asks the server for a code on the screen's get-code button and types the code the phone received. */
    private fun Activity.typeSmsCode(phone: String) {
        type(R.id.et_phone, phone)
        click(R.id.tv_get_code)
        // The disabled button is the wait condition, and only after it is the code read from the
        // server's inbox.
        waitUntil { !findViewById<TextView>(R.id.tv_get_code).isEnabled }
        type(R.id.et_verify_code, smsCode(phone))
    }

    /** The bottom tabs MainActivity shows, and the number of pages behind them. */
    private fun MainActivity.tabs(): Pair<List<Int>, Int> {
        // Only visible tabs count, and the first visible tab must be the checked one. They are
        // paired with the page count behind the pager.
        val group = findViewById<RadioGroup>(R.id.rg_tab_content)
        val shown = listOf(R.id.rb_main, R.id.rb_work, R.id.rb_order, R.id.rb_mine).filter { findViewById<View>(it).visibility == View.VISIBLE }
        assertEquals(shown[0], group.checkedRadioButtonId)
        return shown to findViewById<ViewPager2>(R.id.view_pager).adapter!!.itemCount
    }

    /**
     * An owner sees the home, orders and mine tabs, with three pages behind them.
     */
    private val ownerTabs = listOf(R.id.rb_main, R.id.rb_order, R.id.rb_mine) to 3

    @Test
    fun registerWithACodeFromTheServer() {
        val login = start(LoginActivity::class.java)
        login.click(R.id.tv_valide_code_login)
        login.click(R.id.tv_register)
        val register = next(RegisterActivity::class.java)
        val phone = newPhone()
        register.typeSmsCode(phone)
        register.type(R.id.et_secret, "Abc12345")
        register.tick(R.id.cb_confirm)
        register.click(R.id.tv_commit)
        waitUntil { register.isFinishing }
        assertEquals("注册成功", toast())
        // The stored password is checked on the server under its lock.
        synchronized(server.state) { assertTrue(server.state.checkPassword(server.state.userByPhone(phone), "Abc12345")) }
    }

    @Test
    fun logInByCode() {
        val login = start(LoginActivity::class.java)
        val phone = newPhone()
        login.typeSmsCode(phone)
        login.tick(R.id.cb_confirm)
        login.click(R.id.tv_commit)
        val main = awaitNext(MainActivity::class.java)
        assertTrue(login.isFinishing)
        // The logged-in phone is kept in local login info.
        assertEquals(phone, LoginInfoUtil.getLoginInfo().phone)
        assertEquals(ownerTabs, main.tabs())
    }

    @Test
    fun logInByPasswordAndTheScreenRemembersIt() {
        val login = passwordLogin(owner, "User1234")
        // Ticking save-password makes a later login screen fill both fields.
        login.tick(R.id.cb_save_pwd)
        login.click(R.id.tv_commit)
        assertEquals(ownerTabs, awaitNext(MainActivity::class.java).tabs())
        // The request log tells of the login's body, not the phone and password in it.
        assertTrue(ShadowLog.getLogsForTag("GoldLifeInterceptor").none { it.msg.contains("\"password\"") })

        // A new login screen must show the saved phone and password.
        val again = start(LoginActivity::class.java)
        assertEquals(owner, again.findViewById<EditText>(R.id.et_phone).text.toString())
        assertEquals("User1234", again.findViewById<EditText>(R.id.et_secret).text.toString())
    }

    @Test
    fun resetThePasswordThenLogInWithTheNewOne() {
        val phone = newPhone()
        registerOwner(phone, "Abc12345")
        val login = start(LoginActivity::class.java)
        login.click(R.id.tv_valide_code_login)
        login.click(R.id.tv_forget_pass_word)
        val forget = next(ForgetPasswordActivity::class.java)
        forget.typeSmsCode(phone)
        forget.type(R.id.et_secret, "New12345")
        forget.type(R.id.et_secret_re, "New12345")
        forget.click(R.id.tv_commit)
        waitUntil { forget.isFinishing }
        assertEquals("重置成功", toast())
        // Reaching MainActivity with the new password proves the reset worked.
        login(phone, "New12345", MainActivity::class.java)
    }

    @Test
    fun choosingARoleGivesThatRolesTabs() {
        // This account has two roles, so login lands on the role-switch screen.
        val roles = login("13900000003", "Dual1234", RoleSwitchActivity::class.java)
        assertEquals(View.VISIBLE, roles.findViewById<View>(R.id.card_user).visibility)
        roles.click(R.id.card_manager)
        val main = awaitNext(MainActivity::class.java)
        assertTrue(roles.isFinishing)
        // The manager role is stored as 2 and gives two tabs, work and mine.
        assertEquals(2, LoginInfoUtil.getUserRole())
        assertEquals(listOf(R.id.rb_work, R.id.rb_mine) to 2, main.tabs())
    }

    @Test
    fun openingTheAppLoggedInGoesToMainAndAnExpiredSessionBackToLogin() {
        val phone = newPhone()
        val token = registerOwner(phone)
        // A session is saved locally and its token is then removed on the server, so the session
        // is valid locally but refused remotely.
        LoginInfoUtil.saveLoginInfo(RegisterOrLoginVO(token, phone, "", arrayListOf(1)))
        synchronized(server.state) { server.state.tokens.remove(token) }
        launch()
        // The agreement dialog shown on launch must be accepted first.
        latestDialog()!!.click(R.id.tv_agree)
        // The app opens main on the local session, goes back to login once the server refuses the
        // token, and the session is cleared.
        next(MainActivity::class.java)
        awaitNext(LoginActivity::class.java)
        assertFalse(LoginInfoUtil.isLogin())
    }

    @Test
    fun aBadPhoneOrAnEmptyCodeIsRefusedBeforeAnyCall() {
        val login = start(LoginActivity::class.java)
        login.type(R.id.et_phone, "12345678901")
        login.click(R.id.tv_get_code)
        // The malformed phone is refused on the client with the wrong-phone tip.
        assertEquals(login.getString(R.string.tip_phonewrong), toast())
        login.type(R.id.et_phone, newPhone())
        login.tick(R.id.cb_confirm)
        login.click(R.id.tv_commit)
        // An empty code is refused with the code tip.
        assertEquals(login.getString(R.string.tip_valid_code), toast())
        // every call from this screen shows the wait dialog
        assertNull(latestDialog())
        // No SMS was recorded for the bad phone, so that request never reached the server.
        synchronized(server.state) { assertNull(server.state.smsInbox["12345678901"]) }
    }

    @Test
    fun aWrongPasswordIsRefusedByTheServerAndShown() {
        val login = passwordLogin(owner, "Wrong1234")
        login.click(R.id.tv_commit)
        // The server's refusal is shown as a toast. No activity is started and no session is
        // saved.
        waitUntil { toast() == "密码错误" }
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
        assertFalse(LoginInfoUtil.isLogin())
    }
}
