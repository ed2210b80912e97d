package com.draronor.platform.ui.reflections

import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import android.view.View.MeasureSpec
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.draronor.atlas.AtlasStandIn
import com.draronor.platform.MainActivity
import com.draronor.platform.R
import com.draronor.platform.StandIn
import com.draronor.platform.ui.webview.WebViewActivity
import com.draronor.platform.ui.webview.WebViewFragment
import com.draronor.platform.waitUntil
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class ReflectionsFragmentTest {

    @get:Rule
    val standIn = StandIn()

    private lateinit var activity: MainActivity
    private lateinit var fragment: ReflectionsFragment
    private lateinit var list: RecyclerView

    /**
     * Every reflection belongs to the teacher. The minute argument moves the date forward from a
     * fixed base in whole minutes, so a larger minute means a newer reflection: minute 3 is 180000
     * ms after minute 0.
     */
    private fun add(name: String, minute: Int, state: String = "ready", thumbnail: String? = null) = standIn.atlas.addReflection(
        AtlasStandIn.Reflection("tina", name, Date(1_796_000_000_000L + minute * 60_000L), state, thumbnail))

    private fun open() {
        standIn.signIn(standIn.teacher())
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val bar = activity.findViewById<BottomNavigationView>(R.id.nav_view)
        // The bottom bar fills in only while the looper runs. Waiting for all five items ensures
        // that getItem(1), the reflections tab, exists.
        waitUntil { bar.menu.size() == 5 }
        bar.selectedItemId = bar.menu.getItem(1).itemId
        // single() fails if selecting the tab created no ReflectionsFragment or more than one.
        fragment = activity.supportFragmentManager.fragments.filterIsInstance<ReflectionsFragment>().single()
        list = fragment.requireView().findViewById(R.id.reflections_recycler)
        // The adapter is set only after looper and background work have run, so laying out earlier
        // would bind nothing.
        waitUntil { list.adapter != null }
        layout()
    }

    /** Lays the list out; again when a layout fetched the next page and its data came back before the layout ended. */
    private fun layout() {
        do {
            list.requestLayout()
            // The list is measured and laid out directly at exactly 480 by 1000 pixels. Only rows
            // inside that box get view holders, and row() depends on them.
            list.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1000, MeasureSpec.EXACTLY))
            list.layout(0, 0, 480, 1000)
        } while (list.hasPendingAdapterUpdates())
    }

    /** Runs an action that reloads the list, and waits until its data arrives. */
    private fun reload(action: () -> Unit) {
        val swipe = fragment.requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_container)
        // Set before the action, so the wait below cannot pass before the reload has begun. The
        // fragment has to clear the flag when the data arrives.
        swipe.isRefreshing = true
        action()
        waitUntil { !swipe.isRefreshing }
        layout()
    }

    /**
     * The !! fails when the position has no bound view holder, for example a row outside the
     * 1000-pixel box.
     */
    private fun row(position: Int) = list.findViewHolderForAdapterPosition(position)!!.itemView

    private fun text(position: Int, id: Int) = row(position).findViewById<TextView>(id)

    private fun answer(button: Int) {
        // Waits for the confirmation dialog the click opened, since it may appear only after the
        // looper runs.
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()
        // A condition that is always true still idles the main looper once, so the click's results
        // are handled before the caller asserts.
        waitUntil { true }
    }

    @Test
    fun listsTheUsersReflectionsNewestFirst() {
        val thumbnail = standIn.atlas.server.url("/thumbs/3.png").toString()
        // forEachIndexed gives minutes 0 to 3. The error reflection is therefore the newest, and
        // the expected order is the reverse of insertion.
        listOf("ready", "waiting", "preparing", "error").forEachIndexed { minute, state -> add("Lesson $state", minute, state, thumbnail) }
        open()
        assertEquals(listOf("Lesson error", "Lesson preparing", "Lesson waiting", "Lesson ready"),
            (0..3).map { text(it, R.id.reflection_item_name).text.toString() })
        // The owner's user name is shown with a capital first letter.
        assertEquals("Tina", text(0, R.id.reflection_item_username).text)
        // The labels for error, preparing and waiting each map from the stored state.
        assertEquals(listOf("Error", "Preparing", "Waiting for upload"), (0..2).map { text(it, R.id.reflection_item_status).text.toString() })
        // A ready reflection shows no status label at all.
        assertEquals(View.GONE, text(3, R.id.reflection_item_status).visibility)
        // The date text must contain the year of the seeded dates.
        assertTrue(text(0, R.id.reflection_item_date).text.contains("2026"))
        assertNotNull(row(0).findViewById<ImageView>(R.id.reflection_item_preview).drawable)
        // takeRequest with a 10 ms timeout returns null once the queue is empty, which ends the
        // sequence. Each round drains the recorded requests until the thumbnail fetch shows up.
        waitUntil { generateSequence { standIn.atlas.server.takeRequest(10, java.util.concurrent.TimeUnit.MILLISECONDS) }.any { it.path == "/thumbs/3.png" } }
    }

    @Test
    fun scrollingToTheEndLoadsPagesUntilAnEmptyOne() {
        (1..12).forEach { add("Lesson $it", it) }
        open()
        // The first page holds only ten of the twelve reflections.
        assertEquals(10, list.adapter!!.itemCount)
        // Scrolling far past the end fetches the next page. It brings the last two reflections, so
        // position 11 is the oldest one.
        reload { list.scrollBy(0, 100_000) }
        assertEquals("Lesson 1", (list.adapter as ReflectionsAdapter).itemByPosition(11).name)
        // This fetch returns no rows. After it the list must stop paging, so the request count
        // stays the same when scrolling back and to the end again.
        reload { list.scrollBy(0, 100_000) }
        val requests = standIn.atlas.server.requestCount
        list.scrollBy(0, -100)
        list.scrollBy(0, 100_000)
        waitUntil { true }
        assertEquals(requests, standIn.atlas.server.requestCount)
        assertEquals(12, list.adapter!!.itemCount)
    }

    @Test
    fun pullToRefreshReloadsFromTheFirstPage() {
        add("Lesson 1", 1)
        open()
        add("Lesson 2", 2)
        // Calls the refresh listener directly instead of performing a swipe gesture.
        reload { fragment.onRefresh() }
        // The refresh starts again from the first page, so the reflection added after opening
        // comes first.
        assertEquals(listOf("Lesson 2", "Lesson 1"), (0..1).map { text(it, R.id.reflection_item_name).text.toString() })
    }

    @Test
    fun aNewViewListsTheReflectionsAgain() {
        add("Lesson 1", 1)
        open()
        // Detaching and attaching destroy and rebuild the fragment's view while keeping the
        // fragment. The list is therefore looked up again, and its data must be loaded anew.
        activity.supportFragmentManager.beginTransaction().detach(fragment).commitNow()
        activity.supportFragmentManager.beginTransaction().attach(fragment).commitNow()
        list = fragment.requireView().findViewById(R.id.reflections_recycler)
        waitUntil { list.adapter != null }
        layout()
        assertEquals("Lesson 1", text(0, R.id.reflection_item_name).text)
    }

    @Test
    fun tappingARowOpensItsPage() {
        val reflection = add("Lesson 1", 1)
        open()
        row(0).performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, next.component?.className)
        // The page URL is the web app host plus the reflection's id.
        assertEquals("https://europe.webapp.example/reflections/${reflection.id}", next.getStringExtra(WebViewFragment.REFLECTION_URL))
    }

    @Test
    fun deleteAsksThenTrashesAndRemovesTheRow() {
        val kept = add("Lesson 1", 1)
        (2..11).forEach { add("Lesson $it", it) }
        val trashed = add("Lesson 12", 12)
        open()
        row(0).findViewById<View>(R.id.btnDelete).performClick()
        // The neutral button cancels, so all ten rows stay.
        answer(DialogInterface.BUTTON_NEUTRAL)
        assertEquals(10, list.adapter!!.itemCount)

        val removed = row(0)
        removed.findViewById<View>(R.id.btnDelete).performClick()
        // On this dialog the negative button confirms the delete, which drops the count to 9.
        answer(DialogInterface.BUTTON_NEGATIVE)
        assertEquals(9, list.adapter!!.itemCount)
        // the removed row stays on screen until the next layout, and taps on it do nothing
        removed.performClick()
        removed.findViewById<View>(R.id.btnDelete).performClick()
        waitUntil { true }
        assertNull(shadowOf(activity).nextStartedActivity)
        assertTrue(!ShadowDialog.getLatestDialog().isShowing)
        waitUntil { trashed.trashed }
        assertTrue(!kept.trashed)

        // Loading the next page after the delete must still bring the oldest reflection and must
        // not bring the trashed one back.
        reload { list.scrollBy(0, 100_000) }
        val names = (0 until list.adapter!!.itemCount).map { (list.adapter as ReflectionsAdapter).itemByPosition(it).name }
        assertTrue("Lesson 1" in names)
        assertTrue("Lesson 12" !in names)
    }

    @Test
    fun recordStartsTheRecordingAppWhenInstalled() {
        // No recording app is installed yet, so confirming the dialog must start nothing.
        open()
        val app = standIn.app
        fragment.requireView().findViewById<View>(R.id.fab).performClick()
        answer(DialogInterface.BUTTON_NEGATIVE)
        assertNull(shadowOf(app).nextStartedActivity)

        // Registers a launcher activity for the recording app's package, so the package manager
        // can resolve a launch intent for it.
        val recorder = ComponentName(ReflectionsViewModel.RECORDING_APP, "${ReflectionsViewModel.RECORDING_APP}.Start")
        shadowOf(app.packageManager).addActivityIfNotPresent(recorder)
        shadowOf(app.packageManager).addIntentFilterForActivity(recorder,
            IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        fragment.requireView().findViewById<View>(R.id.fab).performClick()
        answer(DialogInterface.BUTTON_NEGATIVE)
        assertEquals(recorder, shadowOf(app).nextStartedActivity.component)
    }
}
