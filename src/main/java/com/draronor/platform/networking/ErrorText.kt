/*
 * Maps each IrisErrorMessage to its string resource and resolves it through the application's
 * context, so callers need no context of their own.
 */
package com.draronor.platform.networking

import com.draronor.android_sdk.networking.IrisErrorMessage
import com.draronor.platform.R
import com.draronor.platform.application.DraroNorApplication

/**
 * Readable text for an Atlas error code.
 */
fun IrisErrorMessage.getErrorText(): String = DraroNorApplication.appContext.getString(
    when (this) {
        // The when has no else branch, so it must cover every enum value: adding an
        // IrisErrorMessage value stops compilation until it gets a string here.
        IrisErrorMessage.INVALID_LOGIN -> R.string.error_invalid_login
        IrisErrorMessage.INVALID_SESSION -> R.string.error_invalid_session
        IrisErrorMessage.NOT_FOUND -> R.string.error_not_found
        IrisErrorMessage.ACCOUNT_DEACTIVATED -> R.string.error_account_deactivated
        IrisErrorMessage.DELETED_RESOURCE -> R.string.error_deleted_resource
        IrisErrorMessage.MANY_LOGIN_ATTEMPTS -> R.string.error_many_login_attempts
        IrisErrorMessage.EXPIRED_VERSION -> R.string.error_expired_version
        IrisErrorMessage.BASIC_ACCOUNT -> R.string.error_basic_account
        IrisErrorMessage.NOT_APPROVED -> R.string.error_not_approved
        IrisErrorMessage.FILE_INVALID -> R.string.error_file_invalid
        IrisErrorMessage.MOBILE_ACCESS_DISABLED -> R.string.error_mobile_access_disabled
        IrisErrorMessage.MAINTENANCE -> R.string.error_maintenance
        IrisErrorMessage.STUDENT_FORBIDDEN -> R.string.error_student_forbidden
        // INTERNAL is also what an unreadable error body maps to, as AuthRepositoryTest shows.
        IrisErrorMessage.INTERNAL -> R.string.error_internal
        IrisErrorMessage.LTI_ONLY -> R.string.error_lti_only
    }
)
