/*
 * Shows the web app in a WebView with JavaScript on. The URL lives in WebViewModel, and an
 * observer loads each non-empty value. The constructor url, or else the region's web-app home, is
 * pushed only when the model holds none. Back navigation and chrome-client results are passed
 * through to the WebView and IrisChromeClient.
 */
package com.draronor.platform.ui.webview

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.draronor.android_sdk.data.region.IrisRegionManager

/**
 * Runs a page of the web app; with no url, the web app's home. Links open inside the view.
 */
class WebViewFragment(private val url: String? = null) : Fragment() {

    companion object {
        const val REFLECTION_URL = "REFLECTION_URL"
        const val REQUEST_MICROPHONE = 1002
    }

    private lateinit var webView: WebView
    private lateinit var chromeClient: IrisChromeClient

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val viewModel = ViewModelProviders.of(this).get(WebViewModel::class.java)
        chromeClient = IrisChromeClient(requireActivity(), this)
        webView = WebView(requireContext()).apply {
            settings.javaScriptEnabled = true
            // A plain WebViewClient keeps link navigation inside this view instead of handing it
            // to a browser.
            webViewClient = WebViewClient()
            webChromeClient = chromeClient
        }
        // Each new URL value reloads the page; an empty one is ignored.
        viewModel.url.observe(viewLifecycleOwner, Observer {
            if (it.isNotEmpty()) webView.loadUrl(it)
        })
        if (viewModel.url.value.isNullOrEmpty()) {
            viewModel.loadUrl(url ?: IrisRegionManager.getInstance(requireContext()).getWebappUrl())
        }
        return webView
    }

    fun canGoBack() = webView.canGoBack()

    fun goBack() = webView.goBack()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only results with the chrome client's request code go to it; all others take the default
        // path.
        if (requestCode == chromeClient.caseRequestCode()) {
            chromeClient.onActivityResult(requestCode, resultCode, data)
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Every permission result goes to the chrome client, with no request-code check.
        chromeClient.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }
}
