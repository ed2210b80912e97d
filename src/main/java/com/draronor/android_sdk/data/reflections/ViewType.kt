package com.draronor.android_sdk.data.reflections

/**
 * Which reflections a listing shows; toString gives the value sent in the "view" query.
 */
enum class ViewType(private val value: String) {
    /**
     * The query carries this value, not the constant name.
     */
    ALL("all");

    override fun toString() = value
}
