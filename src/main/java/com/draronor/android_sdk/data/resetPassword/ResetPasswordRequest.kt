/*
 * Request body that carries only the email address for a password reset.
 */
package com.draronor.android_sdk.data.resetPassword

data class ResetPasswordRequest(val email: String)
