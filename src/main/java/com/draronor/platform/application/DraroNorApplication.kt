/*
 * Runs once at process start to initialize Firebase, Zendesk Chat and Analytics. It then publishes
 * the application object and its context through companion fields, so code without a Context can
 * reach them.
 */
package com.draronor.platform.application

import android.app.Application
import android.content.Context

import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase

import zendesk.chat.Chat

class DraroNorApplication : Application() {

    companion object {
        lateinit var instance: DraroNorApplication
        lateinit var appContext: Context
        private lateinit var firebaseAnalytics: FirebaseAnalytics
    }

    fun getContext(): Context {
        return DraroNorApplication.appContext
    }

    override fun onCreate() {
        super.onCreate()
        FirebaseApp.initializeApp(this)
        Chat.INSTANCE.init(applicationContext, "YOUR_ZENDESK_CHAT_ACCOUNT_KEY", "YOUR_ZENDESK_CHAT_APP_ID")
        // Must be assigned before AuthManager or the region name helpers run, since they read this
        // lateinit field directly and would throw otherwise.
        DraroNorApplication.appContext = applicationContext
        firebaseAnalytics = Firebase.analytics
        instance = this
    }
}
