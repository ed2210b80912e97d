/*
 * Carries login credentials: a username and a nullable password.
 */
package com.draronor.android_sdk.data.login

data class IrisLoginRequest(
    val username: String,
    val password: String?
)
