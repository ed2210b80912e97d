package com.draronor.android_sdk.data.createReflection

/**
 * The reflection that was created.
 */
data class IrisReflectionResponse(
    val id: Int,
    val name: String
)
