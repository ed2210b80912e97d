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
            // Expects a numeric first path segment; a missing segment or non-number throws instead
            // of being ignored.
            val id = elements[0].toInt()
            openReflection(id)
        }
    }

    fun openReflection(id: Int) {
        val intent = Intent(context, WebViewActivity::class.java)
        intent.putExtra(WebViewFragment.REFLECTION_URL, Urls.reflectionUrl(id, context))
        context.startActivity(intent)
    }
}
