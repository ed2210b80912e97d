/*
 * Holds a fixed string in private MutableLiveData and exposes it as read-only LiveData, so
 * observers cannot change it.
 */
package com.draronor.platform.ui.notifications

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class NotificationsViewModel : ViewModel() {

    private val _text = MutableLiveData<String>().apply {
        value = "This is notifications Fragment"
    }
    val text: LiveData<String> = _text

}
