/*
 * Fetches the signed-in user's profile and exposes its learning type as LiveData, from which
 * MainActivity builds its bottom bar. The request runs in the view model's scope and stops if the
 * view model is cleared.
 */
package com.draronor.platform

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.draronor.android_sdk.data.AtlasAPIBuilder
import com.draronor.android_sdk.data.user.IrisUserResponse
import com.draronor.android_sdk.networking.ResponseHandler
import com.draronor.android_sdk.repository.AuthRepository
import com.draronor.platform.managers.AuthManager
import kotlinx.coroutines.launch

class MainViewModel(application: Application) : AndroidViewModel(application) {

    private val api: AtlasAPIBuilder = AtlasAPIBuilder.getInstance(application.applicationContext)
    private var authRepoNoMobile: AuthRepository = AuthRepository(api.api(false), ResponseHandler())

    val learningType = MutableLiveData<IrisUserResponse.LearningType>()

    fun loadInfoUser() {
        viewModelScope.launch {
            // Without a token nothing is posted, so the observer never fires and no bar is built.
            val authToken = AuthManager.getInstance().atlasAuthToken ?: return@launch
            val resource = authRepoNoMobile.me(authToken)

            // A response with no data or no learning type falls back to TEACHER, which gives the
            // full option list.
            resource.data?.learningType?.let {
                learningType.postValue(it)
            } ?: learningType.postValue(IrisUserResponse.LearningType.TEACHER)
        }
    }

}
