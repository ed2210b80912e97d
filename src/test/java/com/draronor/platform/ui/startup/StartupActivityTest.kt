/*
 * Checks where StartupActivity sends the user. Without a saved account, or when the saved password
 * is refused, it goes to SignInActivity. A saved account that signs in goes to MainActivity, after
 * a code dialog if the account uses one-time codes, and a deep link goes to a reflection page.
 * Accounts are saved through AuthManager before the activity is built. Sign-in runs in the
 * background, so the tests wait for the next started activity.
 */
package com.draronor.platform.ui.startup

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.draronor.platform.MainActivity
import com.draronor.platform.R
import com.draronor.platform.StandIn
import com.draronor.platform.managers.AuthManager
import com.draronor.platform.model.User
import com.draronor.platform.ui.signin.SignInActivity
import com.draronor.platform.ui.webview.WebViewActivity
import com.draronor.platform.ui.webview.WebViewFragment
import com.draronor.platform.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class StartupActivityTest {

    @get:Rule
    val standIn = StandIn()

    /**
     * When saved is given, it is stored before the activity is built, so startup finds it on its
     * first pass.
     */
    private fun start(intent: Intent? = null, saved: User? = null): StartupActivity {
        saved?.let { AuthManager.getInstance().addAccount(standIn.app, it) }
        return Robolectric.buildActivity(StartupActivity::class.java, intent).setup().get()
    }

    /**
     * Polls until an activity is started. The intent is kept in next, because each call to
     * nextStartedActivity consumes it.
     */
    private fun StartupActivity.waitForNext(): Intent {
        var next: Intent? = null
        waitUntil { shadowOf(this).nextStartedActivity?.also { next = it } != null }
        return next!!
    }

    private fun otpDialog(): AlertDialog {
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    @Test
    fun firstStartShowsSignIn() {
        val next = start().waitForNext()
        assertEquals(SignInActivity::class.java.name, next.component?.className)
        val signIn = Robolectric.buildActivity(SignInActivity::class.java, next).setup().get()
        for (id in listOf(R.id.signinEtUsername, R.id.signinEtPassword, R.id.signinButton, R.id.btnRegion)) {
            // Every one of these sign-in controls must be visible.
            assertEquals(View.VISIBLE, signIn.findViewById<View>(id).visibility)
        }
    }

    @Test
    fun savedAccountSignsInToHome() {
        standIn.teacher()
        val next = start(saved = User("tina", "secret1")).waitForNext()
        assertEquals(MainActivity::class.java.name, next.component?.className)
    }

    @Test
    fun savedTotpAccountAsksForCode() {
        standIn.teacher(otp = 424242)
        val startup = start(saved = User("tina", "secret1"))
        val dialog = otpDialog()
        dialog.findViewById<EditText>(R.id.dialog_otp_code)!!.setText("424242")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals(MainActivity::class.java.name, startup.waitForNext().component?.className)
    }

    @Test
    fun cancelledCodeForgetsTheAccount() {
        standIn.teacher(otp = 424242)
        val startup = start(saved = User("tina", "secret1"))
        // Cancelling the code dialog sends the user to sign in and removes the saved account.
        otpDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        assertEquals(SignInActivity::class.java.name, startup.waitForNext().component?.className)
        assertNull(AuthManager.getInstance().getUserAccount(standIn.app))
    }

    @Test
    fun recreatedStartupLeavesOnce() {
        standIn.teacher(otp = 424242)
        AuthManager.getInstance().addAccount(standIn.app, User("tina", "secret1"))
        // The first code dialog is awaited before the recreate. The wait below then lets at least
        // three dialogs be shown in all before the latest one is answered.
        val startup = Robolectric.buildActivity(StartupActivity::class.java).setup().also { otpDialog() }.recreate().get()
        waitUntil { ShadowDialog.getShownDialogs().size >= 3 }
        otpDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        assertEquals(SignInActivity::class.java.name, startup.waitForNext().component?.className)
        // A second read returns null, so the recreation still led to only one started activity.
        assertNull(shadowOf(startup).nextStartedActivity)
    }

    @Test
    fun refusedSavedAccountShowsSignIn() {
        standIn.teacher()
        val next = start(saved = User("tina", "changed")).waitForNext()
        assertEquals(SignInActivity::class.java.name, next.component?.className)
    }

    @Test
    fun deepLinkOpensReflectionOnlyWithSavedAccount() {
        standIn.teacher()
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("draronor://reflection/42"))
        // Without a saved account the link leads to sign-in, not to the reflection.
        assertEquals(SignInActivity::class.java.name, start(link).waitForNext().component?.className)

        val next = start(link, User("tina", "secret1")).waitForNext()
        assertEquals(WebViewActivity::class.java.name, next.component?.className)
        // The id from the link path becomes the last segment of the reflection page URL.
        assertEquals("https://europe.webapp.example/reflections/42", next.getStringExtra(WebViewFragment.REFLECTION_URL))
        // The reflection page starts while the saved account's sign-in is still running. The test
        // waits until the atlas token is stored.
        waitUntil { AuthManager.getInstance().atlasAuthToken != null }
    }
}
