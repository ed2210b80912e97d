package com.draronor.platform

import android.app.Application
import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import com.draronor.android_sdk.data.AtlasAPIBuilder
import com.draronor.android_sdk.data.EnvironmentManager
import com.draronor.android_sdk.data.agoraSessions.AgoraSessionRequest
import com.draronor.android_sdk.data.userAuthorization.UserAuthorizationRequest
import com.draronor.android_sdk.networking.ResponseHandler
import com.draronor.android_sdk.repository.AuthRepository
import com.draronor.android_sdk.data.region.IrisRegionManager
import com.draronor.android_sdk.utils.SingletonHolder
import com.draronor.atlas.AtlasStandIn
import com.draronor.atlas.StandInEnvironment
import com.draronor.platform.managers.AuthManager
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Starts the Atlas stand-in for one test and points the app at it, with the app's singletons
 * made anew, as in a new process.
 */
class StandIn : ExternalResource() {
    val atlas = AtlasStandIn()
    val app: Application get() = RuntimeEnvironment.getApplication()

    override fun before() {
        // Each listed companion must be a SingletonHolder, or the set below throws; clearing its
        // cached instance makes the next getInstance build one for this test's Application.
        val field = SingletonHolder::class.java.getDeclaredField("instance").apply { isAccessible = true }
        listOf(AtlasAPIBuilder, EnvironmentManager, IrisRegionManager).forEach { field.set(it, null) }
        // AuthManager keeps its instance in a static field, so tokens and accounts from the
        // previous test are dropped here.
        AuthManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        // lifecycle keeps the factory of AndroidViewModels, with the first test's Application, in a static field
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        // commit, not apply, so the clearing is written before anything reads these preferences.
        listOf("com.draronor.discoverykit", "AuthPreferences").forEach { app.getSharedPreferences(it, 0).edit().clear().commit() }
        // Must run after the singletons are cleared, or the old EnvironmentManager would be
        // pointed at this test's server and then discarded.
        EnvironmentManager.getInstance(app).currentEnvironment = StandInEnvironment(atlas.start())
    }

    override fun after() = atlas.stop()

    /**
     * A non-null otp makes sign-in ask for that code after the password.
     */
    fun teacher(otp: Int? = null) =
        atlas.addUser(AtlasStandIn.User("tina", "secret1", "tina@school.example", "teacher", otp))

    fun learner() = atlas.addUser(AtlasStandIn.User("leo", "secret2", "leo@school.example", "learner"))

    /** Signs in as SigninViewModel does: the atlas key, then the session cookie, kept by AuthManager. */
    fun signIn(user: AtlasStandIn.User) = runBlocking {
        val builder = AtlasAPIBuilder.getInstance(app)
        // The !! fails the test at once if the server refuses the credentials.
        val key = AuthRepository(builder.api(), ResponseHandler())
            .userAuthorization(UserAuthorizationRequest(user.username, user.password)).data!!.key
        AuthManager.getInstance().atlasAuthToken = key
        AuthManager.getInstance().agoraToken =
            AuthRepository(builder.api(false), ResponseHandler()).agoraSession(AgoraSessionRequest(key)).data!!.cookie
    }
}

/** Runs the main looper until condition holds, while background calls to the stand-in finish. */
fun waitUntil(condition: () -> Boolean) {
    // Ten-second cap; check throws IllegalStateException with the message below.
    val end = System.currentTimeMillis() + 10_000
    while (true) {
        // Runs the main-thread tasks that background callbacks posted, before the condition is
        // read.
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        check(System.currentTimeMillis() < end) { "condition not met in time" }
        // Gives background threads time to answer between checks.
        Thread.sleep(20)
    }
}
