package com.draronor.platform.ui.startup

import android.view.View
import com.draronor.platform.R
import com.draronor.platform.ui.signin.SignInActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartupActivityTest {

    @Test
    fun firstStartShowsSignIn() {
        val startup = Robolectric.buildActivity(StartupActivity::class.java).setup().get()

        val next = shadowOf(startup).nextStartedActivity
        assertEquals(SignInActivity::class.java.name, next.component?.className)
        val signIn = Robolectric.buildActivity(SignInActivity::class.java, next).setup().get()
        for (id in listOf(R.id.signinEtUsername, R.id.signinEtPassword, R.id.signinButton, R.id.btnRegion)) {
            assertEquals(View.VISIBLE, signIn.findViewById<View>(id).visibility)
        }
    }
}
