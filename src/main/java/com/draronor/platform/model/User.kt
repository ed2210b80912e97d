/*
 * Immutable holder for the username and password that AuthManager saves.
 */
package com.draronor.platform.model

data class User(val username: String, val password: String)
