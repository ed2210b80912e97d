/*
 * Drives AuthRepository against the StandIn server and a bare MockWebServer, and checks the
 * Resource it returns. The tests cover sign-in with a TOTP second factor, login with the mobile
 * key or with test client credentials, and how each kind of failure turns into a status, a message
 * and an IrisError. repository(mobile) builds the repository on the mobile or the other API from
 * the shared builder.
 */
package com.draronor.android_sdk.repository

import com.draronor.android_sdk.data.AtlasAPI
import com.draronor.android_sdk.data.AtlasAPIBuilder
import com.draronor.android_sdk.data.agoraSessions.AgoraSessionRequest
import com.draronor.android_sdk.data.login.IrisLoginRequest
import com.draronor.android_sdk.data.login.VideoQuality
import com.draronor.android_sdk.data.mfaVerification.MFAVerification
import com.draronor.android_sdk.data.user.IrisUserResponse.LearningType
import com.draronor.android_sdk.data.userAuthorization.MfaRequired
import com.draronor.android_sdk.data.userAuthorization.UserAuthorizationRequest
import com.draronor.android_sdk.networking.IrisErrorMessage
import com.draronor.android_sdk.networking.ResponseHandler
import com.draronor.android_sdk.networking.Status
import com.draronor.platform.StandIn
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.SocketTimeoutException

@RunWith(RobolectricTestRunner::class)
class AuthRepositoryTest {

    @get:Rule
    val standIn = StandIn()

    private fun repository(mobile: Boolean = true) =
        AuthRepository(AtlasAPIBuilder.getInstance(standIn.app).api(mobile), ResponseHandler())

    @Test
    fun signsInThroughMfaToSessionAndUser() = runBlocking {
        standIn.teacher(otp = 123456)
        // With an OTP set, the first step returns a pending key and asks for TOTP instead of a
        // full session.
        val pending = repository().userAuthorization(UserAuthorizationRequest("tina", "secret1")).data!!
        assertEquals(MfaRequired.TOTP, pending.requireMfa)
        // A wrong code comes back as INVALID_LOGIN, and the pending key still works after it.
        val wrongCode = repository().mfaVerification(MFAVerification(111111), pending.key)
        assertEquals(IrisErrorMessage.INVALID_LOGIN, wrongCode.irisError?.errorMessage)

        val full = repository().mfaVerification(MFAVerification(123456), pending.key).data!!
        assertNull(full.requireMfa)
        // The session and user calls go through the non-mobile API with the full key.
        assertEquals(Status.SUCCESS, repository(false).agoraSession(AgoraSessionRequest(full.key)).status)
        assertEquals(LearningType.TEACHER, repository(false).me(full.key).data!!.learningType)
    }

    @Test
    fun logsInWithMobileKeyOrTestClientCredentials() = runBlocking {
        standIn.learner()
        val login = repository().login(IrisLoginRequest("leo", "secret2")).data!!.login
        assertEquals("leo", login.user.username)
        assertEquals(VideoQuality.HIGH, login.settings.maxVideoQuality)
        assertEquals(Status.SUCCESS, repository().login(IrisLoginRequest("leo", "secret2"), isTest = true).status)
        // Two requests were made; the second, sent with isTest, carries the client id header.
        assertEquals("CLIENT_ID_PLACEHOLDER", standIn.atlas.server.run { takeRequest(); takeRequest() }.getHeader("x-atlas-client-id"))
    }

    @Test
    fun failuresMapToMessageAndIrisError() = runBlocking {
        // Empty credentials are refused: the message reads "Unauthorised" and the body's code is
        // parsed into the IrisError.
        val refused = repository().userAuthorization(UserAuthorizationRequest("", ""))
        assertEquals(Status.ERROR to "Unauthorised", refused.status to refused.message)
        assertEquals(IrisErrorMessage.INVALID_LOGIN, refused.irisError?.errorMessage)
        val errorBody = repository(false).agoraSession(AgoraSessionRequest("no-such-key"))
        assertEquals(IrisErrorMessage.INVALID_SESSION, errorBody.irisError?.errorMessage)

        val server = MockWebServer()
        // A 500 with an unrecognized code gives the generic message and no IrisError.
        server.enqueue(MockResponse().setResponseCode(500).setBody("""{"message":"atlas-something_new"}"""))
        // A body cut off mid-JSON gives a message from the 400 status, and the error becomes
        // INTERNAL.
        server.enqueue(MockResponse().setResponseCode(400).setBody("""{"message":["""))
        val url = server.url("/").toString()
        // AtlasAPI.create takes both base URLs; pointing both at the mock server routes every call
        // there.
        val api = AuthRepository(AtlasAPI.create(url, url), ResponseHandler())
        val unknown = api.me("key")
        assertEquals("Something went wrong", unknown.message)
        assertNull(unknown.irisError)
        val malformed = api.me("key")
        assertEquals("Bad Request", malformed.message)
        assertEquals(IrisErrorMessage.INTERNAL, malformed.irisError?.errorMessage)
        server.shutdown()

        // After shutdown the call cannot connect, which yields the connection-error message.
        assertEquals("Connection Error - Please ensure you have an internet connection", api.me("key").message)
        // Timeouts are checked through handleException directly, with no server.
        assertEquals("Timeout", ResponseHandler().handleException<Unit>(SocketTimeoutException()).message)
    }
}
