/*
 * Serves a web page's file-upload and camera/microphone requests. onShowFileChooser keeps the
 * page's callback and chooses a launch by the first accepted MIME type: image picker or camera,
 * video camera, or a generic chooser, each started through the fragment. The result arrives in
 * onActivityResult, which answers the callback with the returned URI or the capture URI, then
 * clears both. onPermissionRequest grants capture at once when the Android permissions are held.
 * Otherwise it stores the request, asks the fragment for the missing permissions, and grants the
 * request in onRequestPermissionsResult.
 */
package com.draronor.platform.ui.webview

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Parcelable
import android.provider.MediaStore
import android.text.TextUtils
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import com.draronor.platform.ui.webview.WebViewFragment.Companion.REQUEST_MICROPHONE
import java.io.File

class IrisChromeClient(private val activity: Activity, private val fragment: Fragment) : WebChromeClient(), ActivityResultCaseDelegate {

    /**
     * Exposed through caseRequestCode and used for every launch here, so every chooser result
     * comes back under this one code.
     */
    private val FILE_CHOOSER_REQUEST_CODE = 1001
    /**
     * Held from onShowFileChooser until onActivityResult answers it, then cleared.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null

    /**
     * Where the camera is told to write its capture; it becomes the answer when the result intent
     * carries no data.
     */
    private var mediaUri: Uri? = null

    /**
     * Kept only while missing permissions are being requested, so it can be granted afterwards.
     */
    private var request: PermissionRequest? = null

    override fun onShowFileChooser(webView: WebView?,
                                   filePathCallback: ValueCallback<Array<Uri>>?,
                                   fileChooserParams: WebChromeClient.FileChooserParams?): Boolean {

        if (fileChooserParams?.acceptTypes?.size?:0 > 0) {

            val acceptType = if (!TextUtils.isEmpty(fileChooserParams?.acceptTypes?.get(0))) {
                fileChooserParams?.acceptTypes?.get(0)
            } else {
                "*/*"
            }

            this.filePathCallback = filePathCallback

            // The capture flag affects only the image path.
            proceedOnType(acceptType!!, fileChooserParams?.isCaptureEnabled == true)

            return true
        }

        return false
    }

    override fun onPermissionRequest(request: PermissionRequest?) {

        // The page is granted once, when every capture it asks for has its permission; the
        // missing ones are asked for together.
        val missing = ArrayList<String>()

        request!!.resources.forEach { r ->

            when (r) {
                PermissionRequest.RESOURCE_VIDEO_CAPTURE -> {
                    when (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)) {
                        PackageManager.PERMISSION_GRANTED -> {}
                        else -> missing.add(Manifest.permission.CAMERA)
                    }
                }
                PermissionRequest.RESOURCE_AUDIO_CAPTURE -> {
                    when (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO)) {
                        PackageManager.PERMISSION_GRANTED -> {}
                        else -> missing.add(Manifest.permission.RECORD_AUDIO)
                    }
                }
            }
        }

        if (missing.isEmpty()) {
            // The grant covers every requested resource, including kinds not checked above.
            request.grant(request.resources)
        } else {
            this.request = request
            // REQUEST_MICROPHONE is used even when only the camera permission is missing.
            fragment.requestPermissions(missing.toTypedArray(), REQUEST_MICROPHONE)
        }
    }


    private fun proceedOnType(acceptType: String, isCaptureEnabled: Boolean) {

        // The match is a case-insensitive substring test on the first type only. "image/png" picks
        // an image, "video/mp4" records video, and "application/pdf" opens the generic chooser.
        if (acceptType.toLowerCase().contains("image")) {
            pickImage(isCaptureEnabled)
        }
        else if (acceptType.toLowerCase().contains("video")) {
            makeVideo()
        }
        else {
            openDefaultChooser(acceptType)
        }
    }

    private fun openDefaultChooser(acceptType: String) {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.type = acceptType
        fragment.startActivityForResult(Intent.createChooser(intent, "File Chooser"), FILE_CHOOSER_REQUEST_CODE)
    }

    private fun pickImage(captureOnly: Boolean) {

        // True offers the camera alone. Otherwise a gallery chooser opens with the camera as an
        // extra option. mediaUri is set on both paths so a camera result can be found.
        if (captureOnly) {
            val takePhotoIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            mediaUri = captureUri(getImageCaptureCachePath())
            takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, mediaUri)
            fragment.startActivityForResult(Intent.createChooser(takePhotoIntent, "Image Chooser"), FILE_CHOOSER_REQUEST_CODE)
        }
        else {
            val intentGallery = Intent(Intent.ACTION_GET_CONTENT)
            intentGallery.addCategory(Intent.CATEGORY_OPENABLE)
            intentGallery.type = "image/*"

            val takePhotoIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            mediaUri = captureUri(getImageCaptureCachePath())
            takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, mediaUri)

            val chooserIntent = Intent.createChooser(intentGallery, "Pick a photo")
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf<Parcelable>(takePhotoIntent))

            fragment.startActivityForResult(Intent.createChooser(chooserIntent, "Image Chooser"), FILE_CHOOSER_REQUEST_CODE)
        }
    }

    private fun makeVideo() {
        val takeVideoIntent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
        mediaUri = captureUri(getVideoCaptureCachePath())
        takeVideoIntent.putExtra(MediaStore.EXTRA_OUTPUT, mediaUri)
        fragment.startActivityForResult(Intent.createChooser(takeVideoIntent, "Image Chooser"), FILE_CHOOSER_REQUEST_CODE)
    }

    /**
     * A content URI of the app's file provider for a file in its cache, so the camera app is
     * allowed to write the capture there.
     */
    private fun captureUri(name: String): Uri =
        FileProvider.getUriForFile(activity, activity.packageName + ".fileprovider", File(activity.cacheDir, name))

    private fun getImageCaptureCachePath(): String {
        // The millisecond timestamp keeps names apart; at 12345 ms this gives
        // "cahced_photo_12345.jpg".
        return "cahced_photo_" + System.currentTimeMillis() + ".jpg"
    }

    private fun getVideoCaptureCachePath(): String {
        return "cahced_video_" + System.currentTimeMillis() + ".mp4"
    }

    private fun cleanCacheUri() {
        // Both are cleared after each result, so a later chooser does not reuse a stale callback
        // or capture URI.
        filePathCallback = null
        mediaUri = null
    }

    override fun caseRequestCode(): Int {
        return FILE_CHOOSER_REQUEST_CODE
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        // Cancel and any other non-OK code answer the page with null, meaning no file.
        if (resultCode != Activity.RESULT_OK) {

            filePathCallback?.onReceiveValue(null)
            cleanCacheUri()
        } else {

            //Whenever the result contains a content of a file; a camera returns none, having
            //written to mediaUri
            handleResultAboveLollipop(data?.dataString?.let { Uri.parse(it) })
            cleanCacheUri()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            REQUEST_MICROPHONE -> {
                // Whatever grantResults holds, the stored request is granted its full resource
                // list.
                request?.apply { grant(resources) }
            }
        }
    }

    /**
     * The returned data URI is preferred, then the capture URI. When both are null, the page
     * receives null.
     */
    private fun handleResultAboveLollipop(result: Uri?) {

        if (result != null ) {
            filePathCallback?.onReceiveValue(arrayOf(result))
        }
        else {
            filePathCallback?.onReceiveValue(mediaUri?.let { arrayOf(it) })
        }
    }
}
