package com.draronor.android_sdk.data.authorizePrimary

import com.google.gson.annotations.SerializedName

/**
 * Same shape as AuthorizePrimaryResponse: the upload to send the secondary file to.
 */
class AuthorizeSecondaryResponse(
    @SerializedName("upload")
    val upload: AuthorizeUploadResponse
)
