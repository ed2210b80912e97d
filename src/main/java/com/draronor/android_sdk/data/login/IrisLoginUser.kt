/*
 * Bundles the login payload's user, authorization and settings objects, each read by Gson from the
 * like-named JSON key and marked @Expose.
 */
package com.draronor.android_sdk.data.login

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.draronor.discoverykit.data.login.IrisAuthorizationUser

data class IrisLoginUser (
    @SerializedName("user")
    @Expose
    val user: IrisUserInfo,
    @SerializedName("authorization")
    @Expose
    val authorization: IrisAuthorizationUser,
    @SerializedName("settings")
    @Expose
    val settings:IrisLoginSettings
)
