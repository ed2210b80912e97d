/*
 * Runs the sign-in screen's requests and reports their outcome through LiveData fields.
 * signInTaped sends the credentials on the IO dispatcher. A TOTP answer keeps the returned key in
 * temporaryAuthToken and asks for a code through mfaRequired, which mfaVerify then uses. Any other
 * success stores the key in AuthManager and exchanges it for an agora session, then posts
 * authenticated and error. The region list, the selected-region text and the two repositories all
 * follow IrisRegionManager, and isLoading keeps a second request from starting while one runs.
 */
package com.draronor.platform.ui.signin

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.draronor.android_sdk.data.AtlasAPIBuilder
import com.draronor.android_sdk.data.agoraSessions.AgoraSessionRequest
import com.draronor.android_sdk.data.mfaVerification.MFAVerification
import com.draronor.android_sdk.data.region.IrisRegion
import com.draronor.android_sdk.data.region.IrisRegionAustralia
import com.draronor.android_sdk.data.region.IrisRegionChina
import com.draronor.android_sdk.data.region.IrisRegionEurope
import com.draronor.android_sdk.data.region.IrisRegionManager
import com.draronor.android_sdk.data.region.IrisRegionUSA
import com.draronor.android_sdk.data.userAuthorization.MfaRequired
import com.draronor.android_sdk.data.userAuthorization.UserAuthorizationRequest
import com.draronor.android_sdk.networking.ResponseHandler
import com.draronor.android_sdk.networking.Status
import com.draronor.android_sdk.repository.AuthRepository
import com.draronor.platform.managers.AuthManager
import com.draronor.platform.model.User
import com.draronor.platform.model.getName
import com.draronor.platform.networking.getErrorText
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SigninViewModel(application: Application) :
    AndroidViewModel(application) {

    /**
     * Set only when sign-in answers with MfaRequired.TOTP. mfaVerify passes it as the authToken of
     * the verification call.
     */
    private var temporaryAuthToken: String? = null
    private val api = AtlasAPIBuilder.getInstance(application.applicationContext)
    /**
     * Handles authorization and MFA verification. It is a var because the region observer in init
     * replaces it.
     */
    private var authRepo = AuthRepository(
        api.api(),
        ResponseHandler()
    )

    /**
     * Built from api.api(false) and used only for the agora session request. The region observer
     * replaces it together with authRepo.
     */
    private var authRepoNoMobile = AuthRepository(
        api.api(false),
        ResponseHandler()
    )

    val error = MutableLiveData<String>()
    val mfaRequired = MutableLiveData<String>()
    val authenticated = MutableLiveData<Boolean>()
    val isLoading = MutableLiveData(false)

    /**
     * The order matters: regionsStrings is mapped from this array, so a list position given to
     * selectedRegion picks the same region. For example, position 1 is IrisRegionUSA.
     */
    private val regions = arrayOf<IrisRegion>(
        IrisRegionEurope(), IrisRegionUSA(), IrisRegionAustralia(), IrisRegionChina())
    val regionsStrings: LiveData<Array<String>> = MutableLiveData(regions.map { it.getName() }.toTypedArray())
    val selectedRegionText = MutableLiveData<String>()
    var rememberMe = MutableLiveData(false)

    private val regionManager = IrisRegionManager.getInstance(application)
    val authManager = AuthManager.getInstance()
    private val context = application.applicationContext

    init {
        // Shows the current region before the observer below reports any change.
        selectedRegionText.postValue(regionManager.getCurrentRegion().getName())

        // On every region change the text is updated and both repositories are rebuilt from api.
        // The private helpers read the fields when they run, so requests made after the change use
        // the new repositories.
        regionManager.liveCurrentRegion.observeForever({
            selectedRegionText.postValue(it.getName())
            authRepo = AuthRepository(
                api.api(),
                ResponseHandler()
            )
            authRepoNoMobile = AuthRepository(
                api.api(false),
                ResponseHandler()
            )
        })
    }

    fun signInTaped(username: String, password: String) {
        // Drops a second tap while a request is in flight. Taps arrive on the main thread, so the
        // value is set at once and a second tap in the same frame sees it.
        if (isLoading.value == true) {
            return
        }
        isLoading.value = true

        // viewModelScope runs on the main thread, so the direct .value assignments below are
        // allowed. Only the helper calls move to IO.
        viewModelScope.launch {
            val result = signIn(username, password)
            when (result.status) {
                Status.SUCCESS -> {
                    // This runs before the MFA check, so with rememberMe on the account is saved
                    // even while an OTP is still pending.
                    if (rememberMe.value == true) {
                        authManager.addAccount(context, User(username, password))
                    }
                    // The key is kept as a temporary token, not as atlasAuthToken. Clearing
                    // isLoading lets mfaVerify start the next request.
                    if (result.data?.requireMfa == MfaRequired.TOTP) {
                        temporaryAuthToken = result.data?.key
                        mfaRequired.value = "Enter OTP code:"
                        isLoading.postValue(false)
                        return@launch
                    }
                    authManager.atlasAuthToken = result.data?.key
                    authManager.temporaryUsername = username
                    authManager.temporaryPassword = password

                    // The sign-in key is exchanged for an agora session. The cookie is stored
                    // whatever the status, so on failure it is whatever data holds, possibly null.
                    val agoraTokenResource = agoraToken(result.data!!.key)
                    AuthManager.getInstance().agoraToken = agoraTokenResource.data?.cookie

                    if (agoraTokenResource.status == Status.SUCCESS) {
                        authenticated.postValue(true)
                    }
                    else {
                        authenticated.postValue(false)
                        // Prefers the text derived from the parsed irisError and falls back to the
                        // resource's message.
                        error.postValue(
                            agoraTokenResource.irisError?.errorMessage?.getErrorText()
                                ?: agoraTokenResource.message
                        )
                    }

                    isLoading.postValue(false)
                }
                Status.ERROR -> {
                    authenticated.value = false
                    error.postValue(
                        result.irisError?.errorMessage?.getErrorText()
                            ?: result.message
                    )
                    isLoading.postValue(false)
                }
                else -> Unit
            }
        }
    }

    /**
     * Completes a TOTP sign-in with the token kept by signInTaped. The username and password are
     * passed in again so they can be saved and stored like in the plain sign-in path.
     */
    fun mfaVerify(otp: Int, username: String, password: String) {
        if (isLoading.value == true) {
            return
        }
        isLoading.value = true

        viewModelScope.launch {
            temporaryAuthToken?.let {
                val result = mfaVerification(otp, it)
                when (result.status) {
                    Status.SUCCESS -> {
                        if (rememberMe.value == true) {
                            authManager.addAccount(context, User(username, password))
                        }
                        authManager.atlasAuthToken = result.data?.key
                        authManager.temporaryUsername = username
                        authManager.temporaryPassword = password

                        val agoraTokenResource = agoraToken(result.data!!.key)
                        AuthManager.getInstance().agoraToken = agoraTokenResource.data?.cookie

                        if (agoraTokenResource.status == Status.SUCCESS) {
                            authenticated.postValue(true)
                        } else {
                            authenticated.postValue(false)
                            // Unlike signInTaped, this failure path shows only the resource's
                            // message, not the irisError text.
                            error.value = agoraTokenResource.message
                        }

                        isLoading.postValue(false)
                    }
                    Status.ERROR -> {
                        authenticated.value = false
                        error.value =
                            result.irisError?.errorMessage?.getErrorText()
                                ?: result.message
                        isLoading.postValue(false)
                    }
                    else -> Unit
                }
            }
        }
    }

    fun rememberMeChanged(checked: Boolean) {
        // Read only when a request succeeds, so changing it later affects only the next successful
        // sign-in.
        rememberMe.value = checked
    }

    fun selectedRegion(position: Int) {
        // Indexes the regions array directly, so a position outside 0..3 throws. The change
        // returns through liveCurrentRegion to the observer in init.
        regionManager.setRegion(regions[position])
    }

    /**
     * Each helper runs one repository call on the IO dispatcher and returns its resource to the
     * caller, which resumes on the main thread.
     */
    private suspend fun mfaVerification(otp: Int, authToken: String) =
        withContext(Dispatchers.IO) {
            authRepo.mfaVerification(MFAVerification(otp), authToken)
        }

    private suspend fun signIn(username: String, password: String) =
        withContext(Dispatchers.IO) {
            authRepo.userAuthorization(UserAuthorizationRequest(username, password))
        }

    private suspend fun agoraToken(token: String) =
        withContext(Dispatchers.IO) {
            authRepoNoMobile.agoraSession(AgoraSessionRequest(token))
        }
}
