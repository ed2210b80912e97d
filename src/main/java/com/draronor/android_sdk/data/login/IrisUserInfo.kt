/*
 * Holds a user's profile, mapped from snake_case keys like first_name; all fields are mutable and
 * all but username nullable.
 */
package com.draronor.android_sdk.data.login

import com.google.gson.annotations.SerializedName

data class IrisUserInfo(
    @SerializedName("id") var userId: Int?,
    @SerializedName("username") var username: String,
    @SerializedName("first_name") var firstName: String?,
    @SerializedName("last_name") var lastName: String?,
    @SerializedName("avatar") var avatar: Avatar?,
    var password: String?
)
