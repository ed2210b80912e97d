/*
 * Request body for authorizing an upload, where Gson maps the camelCase fields to snake_case JSON
 * keys.
 */
package com.draronor.android_sdk.data.authorizePrimary

import com.google.gson.annotations.SerializedName
import com.draronor.android_sdk.model.ChronosMetadata
import com.draronor.android_sdk.model.UploadMetadata

/**
 * chronosMetadata and versionRecorded may be null, but uploadMetadata must be given, and id has no
 * rename, so its JSON key is id.
 */
data class AuthorizePrimaryRequest(
    val id: Int,
    @SerializedName("chronos_metadata")
    val chronosMetadata: ChronosMetadata?,
    @SerializedName("upload_metadata")
    val uploadMetadata: UploadMetadata,
    @SerializedName("version_recorded")
    val versionRecorded: String?,
)
