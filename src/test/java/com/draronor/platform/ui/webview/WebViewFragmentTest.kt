package com.draronor.platform.ui.webview

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.MediaStore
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

    /**
     * Records the granted resources and the number of grant calls, so a test can check that a
     * request is granted exactly once. deny does nothing.
     */
    private class Request(private vararg val resource: String) : PermissionRequest() {
        var granted: List<String>? = null
        var grants = 0
        override fun getOrigin(): Uri = Uri.parse("https://europe.webapp.example")
        override fun getResources() = arrayOf(*resource)
        override fun grant(resources: Array<String>) { granted = resources.toList(); grants++ }
        override fun deny() {}
    }

    /**
     * Gives one accept type and the capture flag; the title and file name hint are null.
     */
    private fun params(type: String, capture: Boolean) = object : WebChromeClient.FileChooserParams() {
        override fun getMode() = MODE_OPEN
        override fun getAcceptTypes() = arrayOf(type)
        override fun isCaptureEnabled() = capture
        override fun getTitle() = null
        override fun getFilenameHint() = null
        override fun createIntent() = Intent()
    }

    @Test
    fun chosenFileGoesBackToThePage() {
        val (activity, webView) = open()
        assertEquals(page, shadowOf(webView).lastLoadedUrl)
        var chosen: List<Uri>? = null
        shadowOf(webView).webChromeClient!!.onShowFileChooser(webView, { chosen = it?.toList() }, params("application/pdf", false))

        // The client must start an ACTION_CHOOSER for a result. Receiving the picked file's URI as
        // data must reach the page's callback.
        val chooser = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val file = Uri.parse("content://files/report.pdf")
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, Intent().setData(file))
        assertEquals(listOf(file), chosen)
    }

    @Test
    fun cameraCaptureGoesBackToThePage() {
        val (activity, webView) = open()
        var chosen: List<Uri>? = null
        shadowOf(webView).webChromeClient!!.onShowFileChooser(webView, { chosen = it?.toList() }, params("image/*", true))
        val chooser = shadowOf(activity).nextStartedActivityForResult.intent
        // The chooser wraps a camera intent whose output URI comes from the app's file provider.
        val output = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        assertEquals("content://com.draronor.platform.fileprovider", "${output.scheme}://${output.authority}")
        // A camera result carries no data, so the page must get the output URI prepared before.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null)
        assertEquals(listOf(output), chosen)
    }

    @Test
    fun mediaRequestAsksForMissingPermissionsThenGrantsOnce() {
        val (activity, webView) = open()
        val client = shadowOf(webView).webChromeClient!!
        val resources = listOf(PermissionRequest.RESOURCE_VIDEO_CAPTURE, PermissionRequest.RESOURCE_AUDIO_CAPTURE)
        // Only the camera is granted, so only RECORD_AUDIO may be asked for.
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        val both = Request(*resources.toTypedArray())
        client.onPermissionRequest(both)
        // Nothing is granted while the runtime permission is still pending.
        assertNull(both.granted)
        val asked = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.RECORD_AUDIO), asked.requestedPermissions.toList())
        // Passing the grant back to the activity completes the pending request with both
        // resources.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(resources, both.granted)

        // With both permissions held, a new request is granted at once, and exactly once.
        shadowOf(activity.application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val again = Request(*resources.toTypedArray())
        client.onPermissionRequest(again)
        assertEquals(1, again.grants)
    }
}
