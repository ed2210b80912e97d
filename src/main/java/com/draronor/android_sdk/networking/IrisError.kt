/*
 * A Throwable that wraps a server error code; both message and localizedMessage return that code's
 * wire string.
 */
package com.draronor.android_sdk.networking

class IrisError(val errorMessage: IrisErrorMessage): Error() {
    override fun getLocalizedMessage(): String {
            return errorMessage.value
        }
    override val message: String?
        get() {
            return errorMessage.value
        }
}
