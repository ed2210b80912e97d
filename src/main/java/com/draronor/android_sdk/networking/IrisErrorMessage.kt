/*
 * Maps server error code strings to constants; Gson deserializes through each @SerializedName,
 * while value repeats the same string for IrisError's message, so the two must stay identical.
 */
package com.draronor.android_sdk.networking

import com.google.gson.annotations.SerializedName

/**
 * A code string that matches no constant deserializes to null under Gson's enum handling, which
 * lets ResponseHandler go on to try the other error field.
 */
enum class IrisErrorMessage(val value: String) {
    @SerializedName("atlas-invalid_login")
    INVALID_LOGIN("atlas-invalid_login"),
    @SerializedName("atlas-invalid_session")
    INVALID_SESSION("atlas-invalid_session"),
    @SerializedName("atlas-not_found")
    NOT_FOUND("atlas-not_found"),
    @SerializedName("atlas-account_deactivated")
    ACCOUNT_DEACTIVATED("atlas-account_deactivated"),
    @SerializedName("atlas-bad_foreign_key_points_to_deleted_resource")
    DELETED_RESOURCE("atlas-bad_foreign_key_points_to_deleted_resource"),
    @SerializedName("atlas-too_many_login_attempts")
    MANY_LOGIN_ATTEMPTS("atlas-too_many_login_attempts"),
    @SerializedName("atlas-upload_rejected_due_to_expired_app_version")
    EXPIRED_VERSION("atlas-upload_rejected_due_to_expired_app_version"),
    @SerializedName("atlas-forbidden_for_basic_accounts")
    BASIC_ACCOUNT("atlas-forbidden_for_basic_accounts"),
    @SerializedName("atlas-forbidden-for-temporary-authorisation")
    NOT_APPROVED("atlas-forbidden-for-temporary-authorisation"),
    @SerializedName("atlas-uploaded_file_invalid")
    FILE_INVALID("atlas-uploaded_file_invalid"),
    @SerializedName("atlas-mobile_access_disabled")
    MOBILE_ACCESS_DISABLED("atlas-mobile_access_disabled"),
    @SerializedName("atlas-maintenance_mode")
    MAINTENANCE("atlas-maintenance_mode"),
    @SerializedName("atlas-forbidden_for_student_accounts")
    STUDENT_FORBIDDEN("atlas-forbidden_for_student_accounts"),
    /**
     * INTERNAL has no wire-name annotation; ResponseHandler assigns it itself when the error body
     * is not valid JSON.
     */
    INTERNAL(""),
    @SerializedName("lti_only_login")
    LTI_ONLY("lti_only_login"),
}
