package com.draronor.android_sdk.networking

/**
 * State of a Resource; OTP_ASKED marks a sign-in that waits for a one-time code.
 */
enum class Status {
    SUCCESS,
    ERROR,
    LOADING,
    /**
     * Callers must treat this apart from both SUCCESS and ERROR.
     */
    OTP_ASKED
}
