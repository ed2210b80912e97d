/*
 * Runs the startup sign-in flow and reports its outcome to the screen through LiveData.
 * authenticate runs authentication on the IO dispatcher, which authorizes the credentials. When
 * TOTP is required, authentication keeps a temporary token and posts a prompt to mfaRequired.
 * Otherwise it stores the key and fetches an Agora session cookie into AuthManager. mfaVerify
 * continues with that token, so it only acts after an authentication that asked for an OTP.
 */
package com.draronor.platform.ui.startup

import android.app.Activity
import android.app.Application
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.draronor.android_sdk.data.AtlasAPIBuilder
import com.draronor.android_sdk.data.agoraSessions.AgoraSessionRequest
import com.draronor.android_sdk.data.agoraSessions.AgoraSessionResponse
import com.draronor.android_sdk.data.mfaVerification.MFAVerification
import com.draronor.android_sdk.data.userAuthorization.MfaRequired
import com.draronor.android_sdk.data.userAuthorization.UserAuthorizationRequest
import com.draronor.android_sdk.data.userAuthorization.UserAuthorizationResponse
import com.draronor.android_sdk.networking.Resource
import com.draronor.android_sdk.networking.ResponseHandler
import com.draronor.android_sdk.networking.Status
import com.draronor.android_sdk.repository.AuthRepository
import com.draronor.platform.managers.AuthManager
import com.draronor.platform.model.User
import com.draronor.platform.utilities.UrlHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class StartupViewModel(application: Application, activity: Activity): AndroidViewModel(application){

    private val api: AtlasAPIBuilder = AtlasAPIBuilder.getInstance(application.applicationContext)
    val authenticated: MutableLiveData<Boolean> = MutableLiveData()
    /**
     * The two repositories use different api() builds, and only authRepoNoMobile is used for the
     * Agora session requests.
     */
    val authRepo = AuthRepository(api.api(), ResponseHandler())
    val authRepoNoMobile = AuthRepository(api.api(false), ResponseHandler())
    val authManager = AuthManager.getInstance()
    // The application context, so the view model, which outlives a recreated activity, keeps none.
    val uriHandler = UrlHandler(application)
    val mfaRequired: MutableLiveData<String> = MutableLiveData()
    /**
     * Set only when authorization reports TOTP, and read by mfaVerify as the pending OTP round.
     */
    private var temporaryAuthToken: String? = null
    val context = application.applicationContext

    fun authenticate(user: User) {
        viewModelScope.launch {
            val authenticationResponse = authentication(user)
            // OTP_ASKED leaves authenticated unchanged. The OTP prompt is driven by
            // mfaRequired instead.
            when (authenticationResponse) {
                Status.SUCCESS -> {
                    authenticated.postValue(true)
                }
                Status.ERROR, null -> {
                    authenticated.postValue(false)
                }
                else -> {}
            }
        }
    }


    fun mfaCancelled() {
        authManager.logout(context)
        authenticated.postValue(false)
    }

    fun mfaVerify(otp: Int) {
        viewModelScope.launch {
            // With no pending OTP round, nothing is verified and observers receive no value.
            val token = temporaryAuthToken ?: return@launch

            val response = mfaVerification(otp, token)

            when (response.status) {
                Status.SUCCESS -> {
                    authManager.atlasAuthToken = response.data?.key
                    // The verified key becomes the auth token and is exchanged for an Agora
                    // session, and authenticated follows the session's status rather than the
                    // verification's.
                    val session = agoraToken(response.data!!.key)
                    AuthManager.getInstance().agoraToken = session.data?.cookie
                    if (session.status == Status.SUCCESS) {
                        authenticated.postValue(true)
                    } else {
                        authenticated.postValue(false)
                    }
                }

                Status.ERROR -> {
                    // Setting value directly works because viewModelScope dispatches on the main
                    // thread.
                    authenticated.value = false
                }

                else -> {}
            }
        }
    }


    // Returns the Agora session status, OTP_ASKED when an OTP is required, or null when authorization returned no data.
    suspend fun authentication(user: User): Status? = withContext(Dispatchers.IO){

        val resource = authRepo.userAuthorization(UserAuthorizationRequest(user.username, user.password))

        var agoraResponse: Resource<AgoraSessionResponse>? = null
        var response: UserAuthorizationResponse? = resource.data

        // The credentials are cached whenever authorization returns data, even when an OTP is
        // still pending.
        if (response != null) {
            authManager.temporaryUsername = user.username
            authManager.temporaryPassword = user.password
            if (response.requireMfa == MfaRequired.TOTP) {
                temporaryAuthToken = response.key
                // LiveData.value may only be set on the main thread, hence the switch away from
                // IO.
                withContext(Dispatchers.Main) {
                    mfaRequired.value = "Enter OTP code:"
                }
                return@withContext Status.OTP_ASKED
            }
            authManager.atlasAuthToken = response.key
            agoraResponse = authRepoNoMobile.agoraSession(AgoraSessionRequest(response.key))
        }

        // The account is saved on authorization success regardless of the Agora result, and the
        // TOTP early return skips it.
        if (resource.status == Status.SUCCESS) {
            authManager.addAccount(context, user)
        }

        // If authorization returned no data, agoraResponse stays null, so the cookie is cleared
        // and null is returned, which authenticate maps to false.
        authManager.agoraToken = agoraResponse?.data?.cookie

        agoraResponse?.status
    }

    /**
     * With no saved account this reports false. Otherwise it re-authenticates in the background
     * and handles the URI without waiting, and the returned status is ignored.
     */
    fun handleUrl(uri: Uri) {
        val user = authManager.getUserAccount(context)
        if (user == null) {
            authenticated.postValue(false)
        } else {
            GlobalScope.launch {
                viewModelScope.launch {
                    authentication(user)
                }
                uriHandler.handle(uri)
            }
        }
    }


    private suspend fun mfaVerification(otp: Int, token: String): Resource<UserAuthorizationResponse> = withContext(Dispatchers.IO) {
        authRepo.mfaVerification(MFAVerification(otp), token)
    }

    /**
     * Uses authRepoNoMobile, the same repository authentication uses for its Agora request.
     */
    private suspend fun agoraToken(token: String): Resource<AgoraSessionResponse> = withContext(
        Dispatchers.IO) {
        authRepoNoMobile.agoraSession(AgoraSessionRequest(token))
    }
}
