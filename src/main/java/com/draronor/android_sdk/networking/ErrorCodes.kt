package com.draronor.android_sdk.networking

/**
 * Codes for failures that carry no HTTP status; negative, so no HTTP status can match them.
 */
enum class ErrorCodes(val code: Int) {
    /**
     * Negative, so a transport failure never reads as an HTTP status.
     */
    SocketTimeOut(-1),
    IOException(-2)
}
