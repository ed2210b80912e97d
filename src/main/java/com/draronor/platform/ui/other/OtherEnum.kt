/*
 * Maps each FragmentEnum to a new Fragment. Web sections get a WebViewFragment, and every one
 * except HOME gets a URL built from the context.
 */
package com.draronor.platform.ui.other

import android.content.Context

import androidx.fragment.app.Fragment

import com.draronor.platform.networking.Urls
import com.draronor.platform.ui.reflections.ReflectionsFragment
import com.draronor.platform.ui.settings.SettingsFragment
import com.draronor.platform.ui.webview.WebViewFragment

fun FragmentEnum.fragment(context: Context) : Fragment {
    // Because this when is an exhaustive expression, it stops compiling if a constant has no
    // branch.
    return when (this) {
        FragmentEnum.HOME -> WebViewFragment()
        FragmentEnum.FORMS -> WebViewFragment(Urls.formsUrl(context))
        FragmentEnum.GROUPS -> WebViewFragment(Urls.groupsUrl(context))
        FragmentEnum.ROOMS -> WebViewFragment(Urls.roomsUrl(context))
        FragmentEnum.SETTINGS -> SettingsFragment()
        FragmentEnum.REFLECTIONS -> ReflectionsFragment()
    }
}
