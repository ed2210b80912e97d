/*
 * Groups the two URLs, domain and region that describe one server environment.
 */
package com.draronor.android_sdk.data

import com.draronor.android_sdk.data.region.IrisRegion

data class ServerConfig(
    val atlasUrl: String,
    val browserUrl: String,
    val domain: String,
    val region: IrisRegion,
)
