package com.draronor.platform.ui.notifications

import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.draronor.platform.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NotificationsFragmentTest {

    @Test
    fun showsItsViewModelsText() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // commitNow runs the transaction at once, so the fragment's view exists before the lookup
        // below.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, NotificationsFragment()).commitNow()
        assertEquals("This is notifications Fragment", activity.findViewById<TextView>(R.id.text_notifications).text)
    }
}
