package com.draronor.discoverykit.data.login

/**
 * The authorization that a mobile login hands back: the key for later calls.
 */
data class IrisAuthorizationUser(val key: String)
