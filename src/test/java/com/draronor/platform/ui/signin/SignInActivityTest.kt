package com.draronor.platform.ui.signin

import android.content.DialogInterface
import android.webkit.CookieManager
import android.webkit.WebView
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.draronor.android_sdk.data.EnvironmentManager
import com.draronor.android_sdk.data.region.IrisRegionManager
import com.draronor.android_sdk.data.region.IrisRegionUSA
import com.draronor.platform.MainActivity
import com.draronor.platform.R
import com.draronor.platform.StandIn
import com.draronor.platform.managers.AuthManager
import com.draronor.platform.ui.startup.StartupActivity
import com.draronor.platform.ui.webview.WebViewActivity
import com.draronor.platform.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import zendesk.messaging.MessagingActivity

@RunWith(RobolectricTestRunner::class)
class SignInActivityTest {

    @get:Rule
    val standIn = StandIn()

    /**
     * The same toast text is expected for a wrong password, an empty password and a wrong one-time
     * code.
     */
    private val invalidLogin = "The username or password is incorrect."

    /**
     * A test can pass an activity that is already built or recreated. With remember set, clicking
     * the checkbox opens a dialog that the caller must answer.
     */
    private fun signIn(username: String, password: String, remember: Boolean = false,
                       activity: SignInActivity = Robolectric.buildActivity(SignInActivity::class.java).setup().get()) =
        activity.apply {
            findViewById<EditText>(R.id.signinEtUsername).setText(username)
            findViewById<EditText>(R.id.signinEtPassword).setText(password)
            if (remember) findViewById<CheckBox>(R.id.checkRememberMe).performClick()
            findViewById<Button>(R.id.signinButton).performClick()
        }

    /**
     * Null when nothing was started. Each call consumes the intent it returns.
     */
    private fun SignInActivity.next() = shadowOf(this).nextStartedActivity?.component?.className

    private fun dialog(): AlertDialog {
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    /**
     * Waits for the one-time code dialog, types the code and presses the positive button.
     */
    private fun otp(code: String) = dialog().run {
        findViewById<EditText>(R.id.dialog_otp_code)!!.setText(code)
        getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun signsInToHomeWithSessionCookie() {
        standIn.teacher()
        val activity = signIn("tina", "secret1")
        waitUntil { activity.next() == MainActivity::class.java.name }
        assertNotNull(AuthManager.getInstance().atlasAuthToken)
        // Signing in must also leave the session cookie in the WebView cookie store for the web
        // app host.
        assertTrue(CookieManager.getInstance().getCookie("https://europe.webapp.example").contains("_athena_new_session="))
    }

    @Test
    fun wrongPasswordOrEmptyFieldShowsReadableError() {
        standIn.teacher()
        for ((username, password) in listOf("tina" to "wrong", "tina" to "")) {
            // Reset so the wait below sees only this round's toast and not the last round's toast,
            // which has the same text.
            ShadowToast.reset()
            val activity = signIn(username, password)
            waitUntil { ShadowToast.getTextOfLatestToast() == invalidLogin }
            assertEquals(null, activity.next())
        }
        // The second recorded request is the empty-password attempt. Its body shows that empty
        // fields still go to the server as an empty string.
        assertEquals("{\"username\":\"tina\",\"password\":\"\"}", standIn.atlas.server.run { takeRequest(); takeRequest() }.body.readUtf8())
    }

    @Test
    fun recreatedScreenShowsAnErrorOnce() {
        standIn.teacher()
        // The activity is recreated before typing; the rebuilt screen must report the failure
        // exactly once.
        signIn("tina", "wrong", activity = Robolectric.buildActivity(SignInActivity::class.java).setup().recreate().get())
        waitUntil { ShadowToast.getTextOfLatestToast() == invalidLogin }
        assertEquals(1, ShadowToast.shownToastCount())
    }

    @Test
    fun totpAccountSignsInWithTheRightCodeOnly() {
        standIn.teacher(otp = 135790)
        val activity = signIn("tina", "secret1")
        // A wrong code fails with the same message as a wrong password.
        otp("111111")
        waitUntil { ShadowToast.getTextOfLatestToast() == invalidLogin }
        // A fresh sign-in with the right code reaches MainActivity. The first activity, whose code
        // was wrong, never starts one.
        signIn("tina", "secret1").also { otp("135790") }.let { waitUntil { it.next() == MainActivity::class.java.name } }
        assertEquals(null, activity.next())
    }

    @Test
    fun rememberMeAsksAndKeepsTheAccountForTheNextStart() {
        standIn.teacher()
        val activity = Robolectric.buildActivity(SignInActivity::class.java).setup().get()
        val box = activity.findViewById<CheckBox>(R.id.checkRememberMe)
        box.performClick()
        // The neutral button declines remember me, and the box is unchecked again.
        dialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        waitUntil { !box.isChecked }

        val remembered = signIn("tina", "secret1", remember = true)
        // The negative button keeps remember me. The saved account then lets a new StartupActivity
        // go straight to MainActivity.
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        waitUntil { remembered.next() == MainActivity::class.java.name }
        val startup = Robolectric.buildActivity(StartupActivity::class.java).setup().get()
        waitUntil { shadowOf(startup).nextStartedActivity?.component?.className == MainActivity::class.java.name }
    }

    @Test
    fun regionChoiceIsShownStoredAndUsed() {
        val activity = Robolectric.buildActivity(SignInActivity::class.java).setup().get()
        activity.findViewById<Button>(R.id.btnRegion).performClick()
        val list = dialog().listView
        // The picker lists four regions in this order, so item 1 is North America.
        assertEquals(listOf("Europe", "North America", "Oceania", "China"), (0 until list.adapter.count).map { list.adapter.getItem(it) })
        list.performItemClick(null, 1, 1)
        waitUntil { activity.findViewById<Button>(R.id.btnRegion).text == "Region: North America" }
        // A new IrisRegionManager reads back the stored choice. The environment's atlas URL must
        // follow the chosen region too.
        assertTrue(IrisRegionManager(standIn.app).getCurrentRegion() is IrisRegionUSA)
        assertEquals(IrisRegionUSA().url, EnvironmentManager.getInstance(standIn.app).currentEnvironment.serverConfig.atlasUrl)
    }

    @Test
    fun forgotPasswordOpensResetPageAndChatOpensChat() {
        val activity = Robolectric.buildActivity(SignInActivity::class.java).setup().get()
        activity.findViewById<Button>(R.id.btnForgot).performClick()
        val web = Robolectric.buildActivity(WebViewActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        // The WebView is the first child of the activity's content view.
        val webView = web.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as WebView
        assertEquals("https://europe.webapp.example/forgot-password", shadowOf(webView).lastLoadedUrl)

        activity.findViewById<android.view.View>(R.id.btnChat).performClick()
        // The chat button starts the messaging activity at once, with no server call.
        assertEquals(MessagingActivity::class.java.name, activity.next())
    }
}
