/*
 * Request body that pairs a username with a password for authorization.
 */
package com.draronor.android_sdk.data.userAuthorization

data class UserAuthorizationRequest(
    val username: String,
    val password: String,
)
