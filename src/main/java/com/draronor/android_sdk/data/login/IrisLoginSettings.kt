package com.draronor.android_sdk.data.login

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class IrisLoginSettings (
    // maximum video quality: high, medium or low
    @SerializedName("dk_max_video_quality")
    @Expose
    val maxVideoQuality: VideoQuality?,
    // whether lesson codes are enabled, disabled or required
    @SerializedName("lesson_codes")
    @Expose
    val lessonCodes: SettingAvailability?,
    // whether the anonymise feature is enabled
    @SerializedName("dk_anonymise")
    @Expose
    val anonymise: Boolean?
) {
    /**
     * Each constant keeps its wire string twice, once for Gson and once in value, and the two must
     * stay equal.
     */
    enum class SettingAvailability(val value:String) {
        @SerializedName("enabled") ENABLED("enabled"),
        @SerializedName("disabled") DISABLED("disabled"),
        @SerializedName("required") REQUIRED("required");

        companion object {
            /**
             * Any unknown or null string maps to DISABLED instead of throwing, unlike the built-in
             * enum valueOf.
             */
            fun valueOf(value: String?): SettingAvailability {
                return values().find { it.value == value } ?: default
            }
            val default: SettingAvailability = DISABLED
        }
    }
}
