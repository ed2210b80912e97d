package com.draronor.platform.utilities

/**
 * Sections that a deep link names as its host.
 */
enum class UrlSection(private val value: String) {
    /**
     * getString gives "reflection", the host compared, not the constant name.
     */
    REFLECTION("reflection");

    fun getString() = value
}
