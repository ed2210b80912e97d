/*
 * Wraps the upload details that the authorization reply holds under the JSON key "upload".
 */
package com.draronor.android_sdk.data.authorizePrimary

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AuthorizePrimaryResponse(
    @SerializedName("upload")
    @Expose
    val upload: AuthorizeUploadResponse
)
