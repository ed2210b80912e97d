/*
 * Error body whose code sits under a "message" key; ResponseHandler parses this shape first.
 */
package com.draronor.android_sdk.networking

data class IrisErrorMessageResponse(val message: IrisErrorMessage?)
