package com.draronor.platform.utilities

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * Inflates new layout from layout resource.
 */
fun ViewGroup.inflate(layoutRes: Int, attachToRoot: Boolean = false): View =
    LayoutInflater.from(context).inflate(layoutRes, this, attachToRoot)
