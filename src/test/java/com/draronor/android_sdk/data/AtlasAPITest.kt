/*
 * Runs Atlas API calls against the StandIn server and checks both the replies and the requests
 * sent. One test follows a reflection from login through creation, upload authorization and
 * confirmation to a status change; the other checks password reset. Each step takes the recorded
 * request off the server queue, so the takeRequest calls must match the calls made, in order.
 */
package com.draronor.android_sdk.data

import com.draronor.android_sdk.data.authorizePrimary.AuthorizePrimaryRequest
import com.draronor.android_sdk.data.login.IrisLoginRequest
import com.draronor.android_sdk.data.reflectionInfo.ReflectionStatus
import com.draronor.android_sdk.data.resetPassword.ResetPasswordRequest
import com.draronor.android_sdk.model.UploadMetadata
import com.draronor.atlas.AtlasStandIn.Companion.MOBILE_API_KEY
import com.draronor.platform.StandIn
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.HttpException

@RunWith(RobolectricTestRunner::class)
class AtlasAPITest {

    @get:Rule
    val standIn = StandIn()

    @Test
    fun createsUploadsAndConfirmsAReflection() = runBlocking {
        standIn.teacher()
        val api = AtlasAPIBuilder.getInstance(standIn.app).api()
        val server = standIn.atlas.server
        val key = api.login(MOBILE_API_KEY, IrisLoginRequest("tina", "secret1")).execute().body()!!.login.authorization.key
        // The request line ends with the HTTP version, so only the part before the last space is
        // compared.
        assertEquals("POST /v0/mobile/login", server.takeRequest().requestLine.substringBeforeLast(' '))

        val created = api.createReflection(MOBILE_API_KEY, key, "uuid-1", "2026-12-12", "10:00", "10:45", "Fractions", "L1")
            .execute().body()!!.reflection
        assertTrue(server.takeRequest().body.readUtf8().contains("title=Fractions&lesson_code=L1"))
        assertEquals(ReflectionStatus.WAITING, api.reflectionInfo("${created.id}", MOBILE_API_KEY, key).execute().body()!!.reflectionStatus.status)
        // Drops the reflectionInfo request, so the next takeRequest sees the authorization call.
        server.takeRequest()

        val primary = api.authorizingPrimary(MOBILE_API_KEY, key, AuthorizePrimaryRequest(created.id, null, UploadMetadata("android", "2", null), "1.2.2"),
            "mp4", "1.2.2", "1").execute().body()!!.upload
        val sent = server.takeRequest()
        // The recording format travels as a header, while the body is JSON.
        assertEquals("mp4" to "application/json", sent.getHeader("x-atlas-mobile-recording-format") to sent.getHeader("Content-Type"))
        // The null third field of UploadMetadata is left out of the JSON body.
        assertTrue(sent.body.readUtf8().contains("\"upload_metadata\":{\"platform\":\"android\",\"upload_version\":\"2\"}"))
        val secondary = api.authorizingSecondary().execute().body()!!.upload
        // Secondary authorization takes no arguments, yet must yield a different vmk from the
        // primary one.
        assertNotEquals(primary.vmk, secondary.vmk)
        server.takeRequest()

        assertEquals("completed", api.confirmationUpload(MOBILE_API_KEY, key, "sha", "1.2.2", "dk", primary.vmk).execute().body()!!.status)
        assertEquals("sha", server.takeRequest().getHeader("x-atlas-mobile-sha256"))
        assertEquals("completed", api.confirmationUploadCoroutine(MOBILE_API_KEY, key, "sha", "1.2.2", "dk", secondary.vmk).status)
        // Confirming the same vmk a second time gives 404, which the suspend call throws as an
        // HttpException.
        assertEquals(404, runCatching { api.confirmationUploadCoroutine(MOBILE_API_KEY, key, "sha", "1.2.2", "dk", secondary.vmk) }
            .exceptionOrNull().let { (it as HttpException).code() })
        // After confirmation the status has moved from WAITING to PREPARING.
        assertEquals(ReflectionStatus.PREPARING, api.reflectionInfo("${created.id}", MOBILE_API_KEY, key).execute().body()!!.reflectionStatus.status)
    }

    @Test
    fun resetsPasswordOfAKnownEmailOnly() = runBlocking {
        standIn.teacher()
        val api = AtlasAPIBuilder.getInstance(standIn.app).api()
        api.resetPassword(ResetPasswordRequest("tina@school.example"))
        assertEquals("{\"email\":\"tina@school.example\"}", standIn.atlas.server.takeRequest().body.readUtf8())
        // For an unknown email the suspend call throws an HttpException with 404 instead of
        // returning.
        assertEquals(404, (runCatching { api.resetPassword(ResetPasswordRequest("nobody@school.example")) }.exceptionOrNull() as HttpException).code())
    }
}
