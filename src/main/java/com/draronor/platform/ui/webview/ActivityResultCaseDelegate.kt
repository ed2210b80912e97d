package com.draronor.platform.ui.webview

import android.content.Intent

/**
 * Takes the activity and permission results of the requests it started.
 */
interface ActivityResultCaseDelegate {

    /**
     * The request code of the activity results that this delegate handles.
     */
    fun caseRequestCode(): Int

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)

    /**
     * Called for every permission result the host gets, so the delegate must check requestCode
     * itself.
     */
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray)
}
