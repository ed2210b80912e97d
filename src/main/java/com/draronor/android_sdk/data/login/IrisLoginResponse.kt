/*
 * Wraps the login object that Gson reads from the top-level login key.
 */
package com.draronor.android_sdk.data.login

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class IrisLoginResponse (
    @SerializedName("login")
    @Expose
    val login: IrisLoginUser
)
