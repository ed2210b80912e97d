/*
 * Gson model that wraps an IrisReflectionStatus under the JSON key reflection_status.
 */
package com.draronor.android_sdk.data.reflectionInfo

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class IrisReflectionInfo (
    @Expose @SerializedName("reflection_status")
    val reflectionStatus: IrisReflectionStatus
)
