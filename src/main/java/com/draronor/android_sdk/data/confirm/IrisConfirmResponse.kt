package com.draronor.android_sdk.data.confirm

/**
 * Reply to a completed upload.
 */
data class IrisConfirmResponse(val status: String)
