/*
 * Result wrapper pairing a status with optional data, a display message and a parsed server error;
 * the companion factories fix which fields each status fills.
 */
package com.draronor.android_sdk.networking

data class Resource<out T>(
    val status: Status,
    val data: T?,
    val message: String?,
    val irisError: IrisError?
) {

    companion object {

        fun <T> success(data: T): Resource<T> {
            return Resource(Status.SUCCESS, data, null, null)
        }

        fun <T> error(msg: String, irisError: IrisError?, data: T?): Resource<T> {
            return Resource(Status.ERROR, data, msg, irisError)
        }

        fun <T> loading(data: T?): Resource<T> {
            return Resource(Status.LOADING, data, null, null)
        }
    }

}
