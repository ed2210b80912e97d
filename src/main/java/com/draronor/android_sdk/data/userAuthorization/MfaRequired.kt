package com.draronor.android_sdk.data.userAuthorization

import com.google.gson.annotations.SerializedName

/**
 * Second factor that the server asks for in "require_mfa".
 */
enum class MfaRequired {
    /**
     * Gson reads "totp" into this constant; an unknown string gives null.
     */
    @SerializedName("totp") TOTP
}
