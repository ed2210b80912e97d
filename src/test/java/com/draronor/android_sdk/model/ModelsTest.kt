/*
 * Checks that Reflection survives being written to and read from a Parcel, and that the enum
 * lookups fall back to defaults on unknown or null input.
 */
package com.draronor.android_sdk.model

import android.os.Parcel
import com.draronor.android_sdk.data.login.IrisLoginSettings.SettingAvailability
import com.draronor.android_sdk.data.login.VideoQuality
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class ModelsTest {

    private fun roundTrip(reflection: Reflection): Reflection {
        val parcel = Parcel.obtain()
        reflection.writeToParcel(parcel, 0)
        // Rewinds to the start so reading begins where writing did; without it, createFromParcel
        // would read from the end.
        parcel.setDataPosition(0)
        return Reflection.CREATOR.createFromParcel(parcel).also { parcel.recycle() }
    }

    @Test
    fun reflectionSurvivesParcelWithAndWithoutThumbnail() {
        val user = Reflection.User("Tina", "Tester")
        // Every field, including the Date and the ERROR state, must come back equal after the
        // round trip.
        val copy = roundTrip(Reflection(7, "Fractions", Date(1000), Reflection.ThumbnailS3("http://t/7.jpg"), Reflection.PrepState.ERROR, user))
        assertEquals(listOf(7, "Fractions", Date(1000), "http://t/7.jpg", Reflection.PrepState.ERROR, user),
            listOf(copy.id, copy.name, copy.createdAt, copy.thumbnailS3?.url, copy.prepState, copy.user))
        // A null thumbnail must come back as null.
        assertNull(roundTrip(Reflection(8, "B", Date(), null, Reflection.PrepState.READY, user)).thumbnailS3)
    }

    @Test
    fun lookupsFallBackToDefaults() {
        assertEquals(VideoQuality.HIGH, VideoQuality.Companion.valueOf("high"))
        // An unknown quality string falls back to MEDIUM.
        assertEquals(VideoQuality.MEDIUM, VideoQuality.Companion.valueOf("ultra"))
        assertEquals(SettingAvailability.REQUIRED, SettingAvailability.Companion.valueOf("required"))
        // A null availability maps to DISABLED.
        assertEquals(SettingAvailability.DISABLED, SettingAvailability.Companion.valueOf(null))
    }
}
