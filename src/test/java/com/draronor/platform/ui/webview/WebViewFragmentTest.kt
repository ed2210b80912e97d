package com.draronor.platform.ui.webview

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.view.ViewGroup
import android.webkit.PermissionRequest
import android.webkit.WebChromeClient
import android.webkit.WebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebViewFragmentTest {

    private val page = "https://europe.webapp.example/forms"

    private fun open(): Pair<WebViewActivity, WebView> {
        val intent = Intent().putExtra(WebViewFragment.REFLECTION_URL, page)
        val activity = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
        return activity to activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as WebView
    }

    private class Request(private val resource: String) : PermissionRequest() {
        var granted: List<String>? = null
        override fun getOrigin(): Uri = Uri.parse("https://europe.webapp.example")
        override fun getResources() = arrayOf(resource)
        override fun grant(resources: Array<String>) { granted = resources.toList() }
        override fun deny() {}
    }

    @Test
    fun chosenFileGoesBackToThePage() {
        val (activity, webView) = open()
        assertEquals(page, shadowOf(webView).lastLoadedUrl)
        val params = object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf("application/pdf")
            override fun isCaptureEnabled() = false
            override fun getTitle() = null
            override fun getFilenameHint() = null
            override fun createIntent() = Intent()
        }
        var chosen: List<Uri>? = null
        shadowOf(webView).webChromeClient!!.onShowFileChooser(webView, { chosen = it?.toList() }, params)

        val chooser = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val file = Uri.parse("content://files/report.pdf")
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, Intent().setData(file))
        assertEquals(listOf(file), chosen)
    }

    @Test
    fun mediaRequestAsksForPermissionThenGrants() {
        val (activity, webView) = open()
        val client = shadowOf(webView).webChromeClient!!
        val audio = Request(PermissionRequest.RESOURCE_AUDIO_CAPTURE)
        client.onPermissionRequest(audio)
        assertNull(audio.granted)
        val asked = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.RECORD_AUDIO), asked.requestedPermissions.toList())
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(listOf(PermissionRequest.RESOURCE_AUDIO_CAPTURE), audio.granted)

        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        val video = Request(PermissionRequest.RESOURCE_VIDEO_CAPTURE)
        client.onPermissionRequest(video)
        assertEquals(listOf(PermissionRequest.RESOURCE_VIDEO_CAPTURE), video.granted)
    }
}
