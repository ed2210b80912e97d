/*
 * Supplies a fixed server configuration and API key for the environment stored under the STG
 * preference value.
 */
package com.draronor.android_sdk.data

import com.draronor.android_sdk.data.region.IrisRegionEurope

class StgEnvironment : EnvironmentInterface {
    /**
     * The getter builds a new ServerConfig on every read, so separate reads never share one
     * instance.
     */
    override val serverConfig: ServerConfig
        get() = ServerConfig(
            "http://api-stg.vendor.example:3030",
            "http://api-tst.vendor.example:3030",
            "api-tst.vendor.example",
            IrisRegionEurope()
        )

    override val apiKey: String
        get() = "<API_KEY>"

    companion object {
        val ENV_PREFERENCE = "STG"
    }
}
