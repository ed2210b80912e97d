/*
 * Holds process-wide login state behind a synchronized singleton: credentials saved in private
 * shared preferences, two in-memory tokens, and the time of the last atlas token change. Assigning
 * the atlas token stamps lastAuthentication, which getShouldUpdateToken compares against a
 * 30-minute threshold. Assigning a non-null agora token also writes it as a session cookie for the
 * region's web app. logout clears both the saved credentials and the tokens.
 */
package com.draronor.platform.managers

import android.content.Context
import android.webkit.CookieManager

import com.draronor.android_sdk.data.region.IrisRegionManager
import com.draronor.platform.application.DraroNorApplication
import com.draronor.platform.model.User
import com.draronor.platform.utilities.safeLet

import java.util.Date
import java.util.concurrent.TimeUnit

class AuthManager {
    val AUTH_PREFS_NAME = "AuthPreferences"
    private val TYPE_ACCOUNT = "com.draronor.platform"

    var lastAuthentication: Date? = null
    private var shouldUpdateToken: Boolean = false
    var temporaryUsername: String? = null
    var temporaryPassword: String? = null
    var atlasAuthToken: String? = null
        set(value) {
            field = value
            lastAuthentication = Date()
        }

    fun setShouldUpdateToken(hasChanged: Boolean) {
        shouldUpdateToken = hasChanged
    }

    fun getShouldUpdateToken(): Boolean {

        // With no recorded authentication there is nothing to refresh, so the answer is false.
        if (lastAuthentication == null) {
            return false
        } else {
            if (agoraToken == null) {
                getUserAccount(DraroNorApplication.appContext)
            }
        }

        // Example: 31 minutes since the last token assignment gives 31 > 30, so true; exactly 30
        // minutes gives false.
        val diff = Date().time - lastAuthentication!!.time
        val diffMinutes = TimeUnit.MILLISECONDS.toMinutes(diff)
        if (diffMinutes > thresHoldInMinutes) {
            return true
        } else {
            return false
        }
    }

    // Setting a token also stores it as the web app session cookie
    var agoraToken: String? = null
        set(value) {
            field = value
            if (value != null) {
                updateCookie(value)
            }
        }


    private fun updateCookie(cookie: String) {
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        // Both the cookie URL and its Domain attribute come from IrisRegionManager for the
        // application context.
        cookieManager.setCookie(
            IrisRegionManager.getInstance(DraroNorApplication.appContext).getWebappUrl(),
            agoraCookieName + "=" + cookie + " ; Domain=" + IrisRegionManager.getInstance(
                DraroNorApplication.appContext
            ).getDomainUrl()
        )
    }


    fun addAccount(context: Context?, user: User) {
        val prefs = context?.getSharedPreferences(AUTH_PREFS_NAME, Context.MODE_PRIVATE)
        val editor = prefs?.edit()
        editor?.putString("username", user.username)
        editor?.putString("password", user.password)
        // commit writes synchronously, so the credentials are stored when this returns; a null
        // context makes every step a no-op.
        editor?.commit()
    }

    fun getUserAccount(context: Context?): User? {
        val prefs = context?.getSharedPreferences(AUTH_PREFS_NAME, Context.MODE_PRIVATE)
        return safeLet(
            prefs?.getString("username", null),
            prefs?.getString("password", null)
        ) { username, password ->
            User(username, password)
        }
    }


    fun logout(context: Context?) {
        val prefs = context?.getSharedPreferences(AUTH_PREFS_NAME, Context.MODE_PRIVATE)
        val editor = prefs?.edit()
        editor?.remove("username")
        editor?.remove("password")
        editor?.commit()
        // A null assignment skips the cookie update, so any existing session cookie is left in the
        // CookieManager.
        agoraToken = null
        atlasAuthToken = null
    }


    companion object {
        private var instance: AuthManager? = null
        val agoraCookieName = "_athena_new_session"
        val thresHoldInMinutes = 30

        @Synchronized
        fun getInstance(): AuthManager {
            if (instance == null) {
                instance = AuthManager()
            }
            return instance!!
        }
    }
}
