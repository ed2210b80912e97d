package com.draronor.platform.utilities

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.draronor.platform.networking.Urls
import com.draronor.platform.ui.webview.WebViewActivity
import com.draronor.platform.ui.webview.WebViewFragment

class UrlHandler(private val context: Context) {

    fun handle(uri: Uri) {
        val elements = uri.pathSegments

        // Hosts other than the reflection section are ignored.
        if (uri.host == UrlSection.REFLECTION.getString()) {
            // Expects a numeric first path segment; a missing segment or non-number is ignored.
            elements.firstOrNull()?.toIntOrNull()?.let { openReflection(it) }
        }
    }

    fun openReflection(id: Int) {
        val intent = Intent(context, WebViewActivity::class.java)
        intent.putExtra(WebViewFragment.REFLECTION_URL, Urls.reflectionUrl(id, context))
        // Needed when the context is not an activity, such as the application that StartupViewModel
        // hands in.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
