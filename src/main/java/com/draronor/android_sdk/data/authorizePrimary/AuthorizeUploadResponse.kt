/*
 * Pairs the upload parameters with the vmk string and the integer video id from the authorization
 * reply.
 */
package com.draronor.android_sdk.data.authorizePrimary

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Gson throws when video_id is not an integer that fits in an Int.
 */
class AuthorizeUploadResponse(
    @SerializedName("parameters")
    @Expose
    val parameters: AuthorizeUploadParameters,

    @SerializedName("vmk")
    @Expose
    val vmk: String,

    @SerializedName("video_id")
    @Expose
    val videoId: Int,
)
