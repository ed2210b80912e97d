/*
 * Holds the web view's URL as LiveData, starting as an empty string that loadUrl replaces, and
 * exposes only the read-only view to observers.
 */
package com.draronor.platform.ui.webview

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

class WebViewModel(application: Application) : AndroidViewModel(application) {

    private val _url: MutableLiveData<String>
    val url: LiveData<String>

    init {
        _url = MutableLiveData()

        _url.value = ""

        url = _url
    }

    fun loadUrl(url: String) {

        // LiveData's value setter must run on the main thread.
        _url.value = url
    }
}
