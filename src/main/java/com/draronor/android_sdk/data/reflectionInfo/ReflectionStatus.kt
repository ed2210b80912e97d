package com.draronor.android_sdk.data.reflectionInfo

import com.draronor.android_sdk.model.Reflection

/**
 * The status of a reflection takes the same states as its prep state.
 */
typealias ReflectionStatus = Reflection.PrepState
