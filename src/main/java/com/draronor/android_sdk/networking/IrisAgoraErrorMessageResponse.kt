/*
 * Agora-style error body, where the code sits under an "error" key.
 */
package com.draronor.android_sdk.networking

data class IrisAgoraErrorMessageResponse(val error: IrisErrorMessage?)
