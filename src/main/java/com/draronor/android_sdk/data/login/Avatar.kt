package com.draronor.android_sdk.data.login

/**
 * The user's avatar object; nothing reads its fields.
 */
class Avatar
