package com.draronor.platform

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import com.draronor.platform.ui.other.FragmentEnum

/**
 * One entry of the bottom bar or of the "more" list: its icon, title, menu item id and screen.
 */
data class IrisMenuOption(
    @DrawableRes val drawable: Int,
    @StringRes val title: Int,
    val id: Int,
    val fragment: Fragment,
    val fragmentEnum: FragmentEnum? = null
)
