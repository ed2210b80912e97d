/*
 * Request body carrying a token, with strategy set to "cookie" unless the caller passes another
 * value.
 */
package com.draronor.android_sdk.data.agoraSessions

data class AgoraSessionRequest(
    val token: String,
    val strategy: String = "cookie",
)
