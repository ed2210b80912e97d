/*
 * Upload metadata; Gson writes both version fields under snake_case keys, and the device version
 * may be null.
 */
package com.draronor.android_sdk.model

import com.google.gson.annotations.SerializedName

data class UploadMetadata(
    val platform: String,
    @SerializedName("upload_version") val uploadVersion: String,
    @SerializedName("device_version") val deviceVersion: String?
)
