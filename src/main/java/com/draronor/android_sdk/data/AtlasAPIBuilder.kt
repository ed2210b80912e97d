package com.draronor.android_sdk.data

import android.content.Context
import com.draronor.android_sdk.utils.SingletonHolder

/**
 * Builder for the AtlasAPI Interface
 */
class AtlasAPIBuilder(val context: Context) {

    /**
     * One builder per process, created from the first Context passed in.
     */
    companion object : SingletonHolder<AtlasAPIBuilder, Context>(::AtlasAPIBuilder)

    /**
     * Build the API interface
     * @param mobile Whether it is to be used from the mobile
     */
    fun api(mobile:Boolean = true): AtlasAPI
            = with(EnvironmentManager.getInstance(context).currentEnvironment.serverConfig){
        // Reads the current environment on every call, so each call builds a new client against
        // the current region's URLs.
        AtlasAPI.create(atlasUrl, browserUrl, mobile)
            }
}
