/*
 * Pairs a page number with a ViewType to request reflections.
 */
package com.draronor.android_sdk.data.reflections

data class ReflectionsRequest (
    val page: Int,
    val viewType: ViewType
)
