package com.draronor.android_sdk.utils

/**
 * Base for companion objects that keep one instance per process, created on first use from the
 * argument of that first call; later arguments are ignored.
 */
open class SingletonHolder<out T, in A>(private val creator: (A) -> T) {
    @Volatile
    private var instance: T? = null

    /**
     * The unlocked read is fast; the locked re-check stops creator running twice when threads
     * race.
     */
    fun getInstance(arg: A): T =
        instance ?: synchronized(this) {
            instance ?: creator(arg).also { instance = it }
        }
}
