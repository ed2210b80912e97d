/*
 * Contract for an environment: its API key and server URLs.
 */
package com.draronor.android_sdk.data

interface EnvironmentInterface {

    val apiKey: String

    val serverConfig: ServerConfig
}
