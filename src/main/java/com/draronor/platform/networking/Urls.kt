package com.draronor.platform.networking

import android.content.Context
import com.draronor.android_sdk.data.region.IrisRegionManager
import com.draronor.platform.application.DraroNorApplication

/**
 * Pages of the selected region's web app, where the session cookie is set. The region is read
 * through the application context, since callers may pass an activity that is not attached yet.
 */
object Urls {
    /**
     * Read on each call, so a region change applies to the next URL built.
     */
    private fun webapp() = IrisRegionManager.getInstance(DraroNorApplication.appContext).getWebappUrl()

    fun forgotUrl(context: Context) = "${webapp()}/forgot-password"

    fun groupsUrl(context: Context) = "${webapp()}/groups"

    fun roomsUrl(context: Context) = "${webapp()}/rooms"

    fun formsUrl(context: Context) = "${webapp()}/forms"

    fun reflectionUrl(id: Int, context: Context) = "${webapp()}/reflections/$id"
}
