/*
 * An image button that dims its image to about a quarter opacity (63 of 255) while disabled and
 * restores full opacity when enabled again.
 */
package com.draronor.platform.customViews

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageButton

class CustomImageButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : AppCompatImageButton(context, attrs, defStyle) {

    override fun setEnabled(enabled: Boolean) {
        // Dim the image while the button is disabled
        if (isEnabled != enabled) {
            imageAlpha = if (enabled) 255 else 63
        }
        super.setEnabled(enabled)
    }
}
