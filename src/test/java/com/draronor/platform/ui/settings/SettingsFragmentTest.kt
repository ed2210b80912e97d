/*
 * Opens the settings screen in FragmentWrapperActivity for a signed-in teacher whose account is
 * saved, and checks the version label. It then taps logout and checks three things: SignInActivity
 * starts, the activity finishes, and AuthManager keeps neither the saved account nor either token.
 */
package com.draronor.platform.ui.settings

import android.content.Intent
import android.widget.Button
import android.widget.TextView
import com.draronor.platform.FragmentWrapperActivity
import com.draronor.platform.R
import com.draronor.platform.StandIn
import com.draronor.platform.managers.AuthManager
import com.draronor.platform.model.User
import com.draronor.platform.ui.other.FragmentEnum
import com.draronor.platform.ui.signin.SignInActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingsFragmentTest {

    @get:Rule
    val standIn = StandIn()

    @Test
    fun showsVersionAndLogsOut() {
        val tina = standIn.teacher()
        standIn.signIn(tina)
        // signIn only sets the tokens. addAccount also saves the credentials, so logout has an
        // account to remove.
        AuthManager.getInstance().addAccount(standIn.app, User(tina.username, tina.password))
        // The fragment extra chooses which screen FragmentWrapperActivity hosts.
        val intent = Intent(standIn.app, FragmentWrapperActivity::class.java).putExtra("fragment", FragmentEnum.SETTINGS)
        val activity = Robolectric.buildActivity(FragmentWrapperActivity::class.java, intent).setup().get()
        assertEquals("Version 1.2.2", activity.findViewById<TextView>(R.id.txtVersion).text)

        activity.findViewById<Button>(R.id.btnLogout).performClick()
        assertEquals(SignInActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        assertTrue(activity.isFinishing)
        val auth = AuthManager.getInstance()
        // All three must be null after logout.
        assertEquals(listOf(null, null, null), listOf(auth.getUserAccount(standIn.app), auth.atlasAuthToken, auth.agoraToken))
    }
}
