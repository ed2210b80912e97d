package com.draronor.android_sdk.data.userAuthorization

import com.google.gson.annotations.SerializedName

/**
 * Result of sign-in; requireMfa may be absent from the response, so it stays nullable.
 */
data class UserAuthorizationResponse(
    val username: String,

    // Auth key
    val key: String,

    // User Iris id
    @SerializedName("user_id")
    val userId: Int,

    // User Iris organisation id
    @SerializedName("organization_id")
    val organizationId: Int,

    // Whether the user is required to use mfa
    @SerializedName("require_mfa")
    val requireMfa: MfaRequired?,
)
