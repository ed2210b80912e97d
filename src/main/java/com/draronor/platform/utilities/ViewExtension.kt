package com.draronor.platform.utilities

import android.view.View

/**
 * Shows or hides view depending on boolean value.
 */
var View.visible: Boolean
    get() = this.visibility == View.VISIBLE
    set(value) {
        // Hiding uses GONE, so the view also gives up its layout space.
        this.visibility = if (value)
            View.VISIBLE
        else
            View.GONE
    }
