/*
 * Maps three lowercase quality strings to enum constants, both for Gson and for a lenient lookup.
 */
package com.draronor.android_sdk.data.login

import com.google.gson.annotations.SerializedName

enum class VideoQuality(val value:String) {
    @SerializedName("low") LOW("low"),
    @SerializedName("medium") MEDIUM("medium"),
    @SerializedName("high") HIGH("high");

    companion object {
        /**
         * Null or unmatched input, such as "ultra", returns MEDIUM.
         */
        fun valueOf(value: String?): VideoQuality? {
            return values().find { it.value == value } ?: default
        }
        val default: VideoQuality? = MEDIUM
    }
}
