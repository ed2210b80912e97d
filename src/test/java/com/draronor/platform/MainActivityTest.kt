/*
 * Runs MainActivity in Robolectric for a signed-in teacher or learner and checks the bottom bar,
 * the web pages that load, back navigation and session expiry. home() builds the activity and
 * waits until one fragment is visible. tap selects a bar item and returns the visible fragment,
 * relying on the activity to hide every other screen. url reads the last URL that the shown
 * WebView loaded.
 */
package com.draronor.platform

import android.webkit.CookieManager
import android.webkit.WebView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.draronor.platform.managers.AuthManager
import com.draronor.platform.ui.other.FragmentEnum
import com.draronor.platform.ui.reflections.ReflectionsFragment
import com.draronor.platform.ui.settings.SettingsFragment
import com.draronor.platform.ui.signin.SignInActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @get:Rule
    val standIn = StandIn()

    private val webapp = "https://europe.webapp.example"

    private fun home(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { activity ->
        waitUntil { activity.shown() != null }
    }

    private fun MainActivity.bar() = findViewById<BottomNavigationView>(R.id.nav_view)

    private fun MainActivity.tap(index: Int): Fragment? {
        bar().selectedItemId = bar().menu.getItem(index).itemId
        waitUntil { true }
        return shown()
    }

    private fun MainActivity.titles() = bar().menu.run { (0 until size()).map { getItem(it).title.toString() } }

    /**
     * singleOrNull gives null when no fragment, or more than one, is visible, so a wrongly shown
     * screen fails the caller.
     */
    private fun MainActivity.shown(): Fragment? = supportFragmentManager.fragments.singleOrNull { !it.isHidden }

    private fun Fragment.url() = shadowOf(view as WebView).lastLoadedUrl

    @Test
    fun teacherGetsFullBarWithWebPagesAndMore() {
        standIn.signIn(standIn.teacher())
        val activity = home()
        assertEquals(listOf("Home", "Reflections", "Groups", "Rooms", "More"), activity.titles())
        assertEquals(webapp, activity.shown()!!.url())
        // Opening home must have set the session cookie for the web app.
        assertTrue(CookieManager.getInstance().getCookie(webapp).contains("_athena_new_session="))

        assertEquals("$webapp/groups", activity.tap(2)!!.url())
        assertTrue(activity.tap(1) is ReflectionsFragment)
        // Tapping More shows a list of two entries; the first opens FragmentWrapperActivity with
        // FORMS.
        val list = activity.tap(4)!!.requireView().findViewById<RecyclerView>(R.id.recycler)
        // A measure and layout are needed before the list creates view holders.
        list.measure(0, 0); list.layout(0, 0, 480, 800)
        assertEquals(2, list.adapter!!.itemCount)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val forms = shadowOf(activity).nextStartedActivity
        assertEquals(FragmentEnum.FORMS, forms.getSerializableExtra("fragment"))
        val wrapper = Robolectric.buildActivity(FragmentWrapperActivity::class.java, forms).setup().get()
        // Starting the wrapper from that intent checks that FORMS becomes the forms page.
        assertEquals("$webapp/forms", wrapper.supportFragmentManager.fragments.single().url())
    }

    @Test
    fun learnerGetsGroupsRoomsSettingsWithGroupsShown() {
        standIn.signIn(standIn.learner())
        val activity = home()
        // A learner gets three items and no Home, and Groups is the first page shown.
        assertEquals(listOf("Groups", "Rooms", "Settings"), activity.titles())
        assertEquals("$webapp/groups", activity.shown()!!.url())
        assertTrue(activity.tap(2) is SettingsFragment)
    }

    @Test
    fun recreatedHomeBuildsItsBarOnce() {
        standIn.signIn(standIn.teacher())
        val home = Robolectric.buildActivity(MainActivity::class.java).setup()
        waitUntil { home.get().shown() != null }
        val activity = home.recreate().get()
        Thread.sleep(300) // time for a second answer about the user, if one was asked for
        waitUntil { activity.titles().isNotEmpty() }
        // Exactly five titles shows that the recreated activity did not add its items a second
        // time.
        assertEquals(listOf("Home", "Reflections", "Groups", "Rooms", "More"), activity.titles())
    }

    @Test
    fun backStepsThroughPageHistoryThenLeaves() {
        standIn.signIn(standIn.teacher())
        val activity = home()
        val webView = activity.shown()!!.view as WebView
        shadowOf(webView).pushEntryToHistory(webapp)
        shadowOf(webView).pushEntryToHistory("$webapp/rooms/7")
        // With two history entries, the first back goes back in the WebView; the second finds no
        // history left and closes the activity.
        activity.onBackPressed()
        assertEquals(1, shadowOf(webView).goBackInvocations)
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun sessionExpiresAfterThirtyMinutes() {
        standIn.signIn(standIn.teacher())
        // 29 minutes since sign-in is within the limit, so no sign-in screen starts.
        AuthManager.getInstance().lastAuthentication = Date(System.currentTimeMillis() - 29 * 60_000)
        val fresh = home()
        assertNull(shadowOf(fresh).nextStartedActivity)

        // At 31 minutes the activity starts sign-in, finishes and clears the token.
        AuthManager.getInstance().lastAuthentication = Date(System.currentTimeMillis() - 31 * 60_000)
        val expired = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(SignInActivity::class.java.name, shadowOf(expired).nextStartedActivity.component?.className)
        assertTrue(expired.isFinishing)
        assertNull(AuthManager.getInstance().atlasAuthToken)
    }
}
