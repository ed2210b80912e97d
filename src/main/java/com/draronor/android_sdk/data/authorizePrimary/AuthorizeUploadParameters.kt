/*
 * Carries the storage target and credentials for an upload: bucket, object name prefix, endpoint,
 * access key pair and security token.
 */
package com.draronor.android_sdk.data.authorizePrimary

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AuthorizeUploadParameters(
    @SerializedName("object_name_prefix")
    @Expose
    val objectNamePrefix: String,

    @SerializedName("bucket")
    @Expose
    val bucket: String,

    @SerializedName("x-amz-security-token")
    @Expose
    val securityToken: String,

    @SerializedName("access_key")
    @Expose
    val accessKey: String,

    @SerializedName("secret_access_key")
    @Expose
    val secretAccessKey: String,

    @SerializedName("endpoint")
    @Expose
    val endpoint: String,
)
