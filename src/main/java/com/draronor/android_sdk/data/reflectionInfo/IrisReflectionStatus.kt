/*
 * Gson model carrying a ReflectionStatus under the JSON key status.
 */
package com.draronor.android_sdk.data.reflectionInfo

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class IrisReflectionStatus(
    @Expose @SerializedName("status")
    val status: ReflectionStatus
)
