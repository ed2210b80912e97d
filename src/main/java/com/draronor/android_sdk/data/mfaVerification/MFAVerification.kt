/*
 * Holds a one-time passcode, as an Int, for verification.
 */
package com.draronor.android_sdk.data.mfaVerification

data class MFAVerification (
    val otp: Int
)
