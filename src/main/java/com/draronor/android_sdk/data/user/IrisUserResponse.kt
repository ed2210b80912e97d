package com.draronor.android_sdk.data.user

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class IrisUserResponse(
    // Whether the user is a teacher or a learner
    @SerializedName("learning_type")
    @Expose
    val learningType: LearningType
) {

    /**
     * NONE has no serialized name, so Gson never maps a response value to it; it can only be set
     * in code.
     */
    enum class LearningType {
        @SerializedName("teacher")
        TEACHER,

        @SerializedName("learner")
        LEARNER,

        NONE
    }
}
