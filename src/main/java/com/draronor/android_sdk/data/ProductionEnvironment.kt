package com.draronor.android_sdk.data

import android.content.Context
import com.draronor.android_sdk.data.region.IrisRegionManager

/**
 * Production target; its URLs follow the user's current region.
 */
class ProductionEnvironment(val context: Context): EnvironmentInterface {

    companion object {
        val ENV_PREFERENCE = "PROD"
    }

    ///===== Manager to get the target region of the user =====
    val regionManager = IrisRegionManager(context)

    /**
     * The region is read on each call, so a region change affects the next API built.
     */
    override val serverConfig: ServerConfig get() {
        ///==== We get the current user region ====
        val region = regionManager.getCurrentRegion()
        ///==== URLS obtained from the region ====
        return ServerConfig(region.url, region.browserUrl, regionManager.getDomainUrl(), region)
    }

    override val apiKey: String get() {
        return "ATLAS_API_KEY_PLACEHOLDER"
    }
}
