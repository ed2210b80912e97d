// Setting that points the app at the Atlas stand-in: both of its hosts are the stand-in's
// loopback URL. Set it as EnvironmentManager.currentEnvironment.
package com.draronor.atlas

import com.draronor.android_sdk.data.EnvironmentInterface
import com.draronor.android_sdk.data.ServerConfig
import com.draronor.android_sdk.data.region.IrisRegionEurope

class StandInEnvironment(private val url: String) : EnvironmentInterface {

    override val apiKey: String
        get() = AtlasStandIn.MOBILE_API_KEY

    override val serverConfig: ServerConfig
        get() = ServerConfig(url, url, url.substringAfter("://").substringBefore(':'), IrisRegionEurope())
}
