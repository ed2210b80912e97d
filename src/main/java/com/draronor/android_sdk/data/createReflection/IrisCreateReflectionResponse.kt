/*
 * Wraps the reflection object Gson reads from the reflection JSON key.
 */
package com.draronor.android_sdk.data.createReflection

import com.google.gson.annotations.SerializedName

class IrisCreateReflectionResponse (
    @SerializedName("reflection")
    val reflection: IrisReflectionResponse
)
