/*
 * Holds a reflection id and a delete string; the nested enum lists four modes with Gson wire
 * names.
 */
package com.draronor.android_sdk.data.deleteReflection

import com.google.gson.annotations.SerializedName

data class DeleteReflectionRequest(
    val reflectionId: Int,
    val delete: String
) {
    enum class DeleteType {
        @SerializedName("trashing") TRASHING,
        @SerializedName("untrashing") UNTRASHING,
        @SerializedName("discarding") DISCARDING,
        @SerializedName("brutal") BRUTAL;
    }
}
