/*
 * Holds the single cookie string that a session response carries.
 */
package com.draronor.android_sdk.data.agoraSessions

data class AgoraSessionResponse(
    val cookie: String,
)
