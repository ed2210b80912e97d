/*
 * Builds the startup view model with both the application and the hosting activity, which the
 * default Android view model factory cannot supply.
 */
package com.draronor.platform.ui.startup

import android.app.Activity
import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class StartupViewModelFactory(
        val application: Application,
        val activity: Activity) : ViewModelProvider.AndroidViewModelFactory(application) {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // A StartupViewModel is returned whatever modelClass is asked for.
        return StartupViewModel(application, activity) as T
    }
}
