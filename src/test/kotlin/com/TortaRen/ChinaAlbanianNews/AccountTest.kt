/*
 * Drives the account screens (sign-in, registration, forgotten password and settings) through
 * Robolectric against the server that AppTest starts. Each test then checks what the app saved in
 * UserSettings and what the server received or now holds. Most tests build an activity, fill and
 * press its views with the type and click helpers, and poll with waitUntil, because replies are
 * handled only when the main looper runs. Server-side state is read through
 * PassportRoutes.passport(server), and outgoing requests through server.requests. The
 * social-account system property is cleared after every test, so later tests start without it.
 */
package com.TortaRen.ChinaAlbanianNews

import android.app.Activity
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.account.BindThirdResult
import app.account.ModifyPasswordResponse
import app.api.ApiCallback
import app.feedback.AesCipher
import app.feedback.ApiMessageHelper
import app.news.UserSettings
import app.user.UserHttpManager
import app.user.UserModule
import com.TortaRen.ChinaAlbanianNews.ui.activity.ForgetPasswordActivity
import com.TortaRen.ChinaAlbanianNews.ui.activity.RegisterActivity
import com.TortaRen.ChinaAlbanianNews.ui.activity.SignInActivity
import com.TortaRen.ChinaAlbanianNews.ui.fragment.SettingFragment
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.JsonParser
import com.mitano.userplatform.constant.SocialNetworkType
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.KoinContextHandler
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.server.PassportRoutes

class AccountTest : AppTest() {

    /**
     * Resolved from the current Koin context on every read instead of being held in a field,
     * because AppTest stops Koin after each test; each read therefore gets the running test's
     * instance.
     */
    private val settings: UserSettings get() = KoinContextHandler.get().get()

    private fun Activity.type(id: Int, text: String) = findViewById<TextView>(id).setText(text)

    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    private fun Activity.string(id: Int) = getString(id)

    /**
     * Counts requests whose path starts with chinaapi/, the passport routes. Used to prove that a
     * form refused on the device sent nothing.
     */
    private fun passportCalls() = server.requests.count { it.path.startsWith("chinaapi/") }

    /**
     * Opens a fresh sign-in screen, fills both fields and presses confirm without waiting. Callers
     * poll for the outcome themselves: isFinishing on success, a toast on refusal.
     */
    private fun signIn(email: String, password: String): SignInActivity {
        val activity = Robolectric.buildActivity(SignInActivity::class.java).setup().get()
        activity.type(R.id.input_email, email)
        activity.type(R.id.input_password, password)
        activity.click(R.id.button_confirm)
        return activity
    }

    /**
     * Runs after each test so the social account that facebookSignInSavesTheSocialSession
     * configures cannot reach a later test's sign-in.
     */
    @After
    fun forgetSocialAccounts() {
        System.clearProperty("facebook.account")
    }

    @Test
    fun registeringThenSigningInAgainSavesASession() {
        val register = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        register.type(R.id.input_email, "new@mail.example")
        register.type(R.id.input_password, "secret1")
        register.type(R.id.input_password_again, "secret1")
        register.click(R.id.button_confirm)
        waitUntil { register.isFinishing }
        assertTrue(settings.hasSession())
        assertEquals("new", settings.username)

        // Dropping the local login forces the second sign-in to get a new session from the server
        // with the same credentials.
        settings.clearLogin(register)
        val signIn = signIn("new@mail.example", "secret1")
        waitUntil { signIn.isFinishing }
        assertTrue(settings.hasSession())
        // The passport session is joined with the news API's temporary user.
        waitUntil { server.requests.any { it.path == "user/synUser" && it.string("passportSession") == settings.session } }
    }

    @Test
    fun aWrongPasswordIsRefusedWithTheServersMessage() {
        val signIn = signIn("reader@mail.example", "wrong-one")
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        // The expected toast text is looked up in the user platform library's string resources,
        // not the app's R.
        assertEquals(signIn.string(com.mitano.userplatform.R.string.prompt_username_or_password_error), ShadowToast.getTextOfLatestToast())
        assertFalse(settings.hasSession())
        assertFalse(signIn.isFinishing)
    }

    @Test
    fun anEmptyOrMalformedEmailIsRefusedBeforeAnyRequest() {
        // The address has no at sign, so the form marks the email field as invalid.
        val signIn = signIn("reader.mail.example", "reader1")
        assertEquals(signIn.string(R.string.email_invalid), signIn.findViewById<TextInputLayout>(R.id.input_layout_email).error)
        val register = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        // An empty registration form also gets the invalid-email error, while the
        // forgotten-password form reports an empty field instead.
        register.click(R.id.button_confirm)
        assertEquals(register.string(R.string.email_invalid), register.findViewById<TextInputLayout>(R.id.input_layout_email).error)
        val forgot = Robolectric.buildActivity(ForgetPasswordActivity::class.java).setup().get()
        forgot.click(R.id.button_confirm)
        assertEquals(forgot.string(R.string.empty_field), forgot.findViewById<TextInputLayout>(R.id.input_layout_email).error)
        // waitUntil cannot wait for something that must not happen, so a short fixed pause gives
        // any request time to arrive before the count is checked to be zero.
        Thread.sleep(200)
        assertEquals(0, passportCalls())
    }

    @Test
    fun registeringATakenEmailIsRefused() {
        // The address already exists in the seed data, so registering it is refused with the
        // already-exists prompt and no session is saved.
        val register = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        register.type(R.id.input_email, "reader@mail.example")
        register.type(R.id.input_password, "secret1")
        register.type(R.id.input_password_again, "secret1")
        register.click(R.id.button_confirm)
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(register.string(com.mitano.userplatform.R.string.prompt_already_exists_username), ShadowToast.getTextOfLatestToast())
        assertFalse(settings.hasSession())
    }

    /** Asks for a code on the forgotten-password screen, types [code] and a new password. */
    private fun resetWith(code: (String) -> String): ForgetPasswordActivity {
        val forgot = Robolectric.buildActivity(ForgetPasswordActivity::class.java).setup().get()
        forgot.type(R.id.input_email, "reader@mail.example")
        forgot.click(R.id.button_confirm)
        // Polling for the code field lets the first confirm's request complete before the mailed
        // code is read.
        waitUntil { forgot.findViewById<View>(R.id.view_code_input).visibility == View.VISIBLE }
        // outbox.last() is the most recent code the server mailed. The lambda may pass it on
        // unchanged or replace it.
        forgot.type(R.id.view_code_input, code(PassportRoutes.passport(server).outbox.last().code))
        assertEquals(View.VISIBLE, forgot.findViewById<View>(R.id.input_layout_password).visibility)
        forgot.type(R.id.input_password, "better2")
        forgot.type(R.id.input_new_password_again, "better2")
        forgot.click(R.id.button_confirm)
        return forgot
    }

    @Test
    fun aForgottenPasswordIsResetWithTheMailedCodeOnly() {
        // The lambda always returns a code different from the mailed one: 111111 if the mail
        // carried 000000, otherwise 000000.
        val wrong = resetWith { if (it == "000000") "111111" else "000000" }
        waitUntil { ShadowToast.getTextOfLatestToast() == wrong.string(com.mitano.userplatform.R.string.prompt_fail_modify_password) }
        assertFalse(wrong.isFinishing)
        // The stored password is unchanged after the wrong code. single() also fails the test
        // unless the server holds exactly one user.
        assertEquals("reader1", PassportRoutes.passport(server).users.single().password)

        // Passing the mailed code through unchanged lets the reset finish, and the new password
        // better2 then works for sign-in.
        val right = resetWith { it }
        waitUntil { right.isFinishing }
        assertEquals("better2", PassportRoutes.passport(server).users.single().password)
        val signIn = signIn("reader@mail.example", "better2")
        waitUntil { signIn.isFinishing }
        assertTrue(settings.hasSession())
    }

    @Test
    fun facebookSignInSavesTheSocialSession() {
        // The property lists the social account's fields separated by commas. Its second field,
        // Fan Reader, is what the test later expects as the saved username.
        System.setProperty("facebook.account", "fb-7,Fan Reader,fan@mail.example")
        val signIn = Robolectric.buildActivity(SignInActivity::class.java).setup().get()
        signIn.click(R.id.button_facebook)
        waitUntil { signIn.isFinishing }
        assertTrue(settings.hasSession())
        assertEquals("Fan Reader", settings.username)
    }

    /**
     * Shows the settings fragment in a fresh MainActivity and idles the main looper, so the
     * fragment's views exist before a test clicks them.
     */
    private fun settingsScreen(): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.showFragment(SettingFragment.newInstance(), "setting")
        shadowOf(Looper.getMainLooper()).idle()
        return main
    }

    @Test
    fun signingOutClearsTheSessionHereAndOnTheServer() {
        val signIn = signIn("reader@mail.example", "reader1")
        waitUntil { signIn.isFinishing }
        // The session is captured before sign-out so the server's session map can then be checked
        // for its removal.
        val session = settings.session
        settingsScreen().click(R.id.buttonLogout)
        waitUntil { !settings.hasSession() }
        assertFalse(PassportRoutes.passport(server).sessions.containsKey(session))
    }

    @Test
    fun deletingTheAccountRemovesItsUser() {
        val signIn = signIn("reader@mail.example", "reader1")
        waitUntil { signIn.isFinishing }
        // Deletion asks for confirmation in an AlertDialog; the next line presses its positive
        // button.
        settingsScreen().click(R.id.button_delete_account)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { !settings.hasSession() }
        // With the seed's only user deleted, the server's user list is empty.
        assertTrue(PassportRoutes.passport(server).users.isEmpty())
    }

    @Test
    fun aPasswordChangeReplyIsShownAsASnackbarToo() {
        val forgot = Robolectric.buildActivity(ForgetPasswordActivity::class.java).setup().get()
        // Calls the snackbar helper directly with a reply whose state is 0. The test expects this
        // reply to be shown as the password-changed prompt.
        ApiMessageHelper.showSnackbarForResponse(forgot.findViewById(android.R.id.content), ModifyPasswordResponse().apply { state = "0" })
        // Idling lets the posted snackbar be shown before its text view is looked up.
        shadowOf(Looper.getMainLooper()).idle()
        // The ?. calls turn a missing snackbar into a mismatch with null instead of an exception.
        assertEquals(forgot.string(com.mitano.userplatform.R.string.prompt_success_modify_password),
            forgot.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString())
    }

    @Test
    fun bindingASocialAccountSendsThePhoneAndItsCode() {
        val signIn = Robolectric.buildActivity(SignInActivity::class.java).setup().get()
        // The manager is called directly with a fixed session, phone number and code. The empty
        // callback ignores the result, since only the outgoing request is checked.
        UserHttpManager(signIn, UserModule.APP_ID).bindThirdAccount(signIn, "reader-session", "0691234567", "123456",
            SocialNetworkType.Facebook, "fb-7", object : ApiCallback<BindThirdResult> {
                override fun onSuccess(result: BindThirdResult?) {}
            })
        waitUntil { server.requests.any { it.path == "chinaapi/app/userbind" } }
        // The bind fields arrive only inside the param query value of the latest userbind request.
        // That value is passed through AesCipher.decrypt with the activity as context and parsed
        // as JSON before the phone and code are compared.
        val sent = JsonParser.parseString(AesCipher.decrypt(server.requests.last { it.path == "chinaapi/app/userbind" }.query["param"], signIn)).asJsonObject
        assertEquals("0691234567", sent.get("phoneNumber").asString)
        assertEquals("123456", sent.get("verifyCode").asString)
    }
}
