/*
 * Wraps the authentication calls on AtlasAPI (login, session creation, user authorization, MFA
 * verification and current-user lookup) so that each one returns a Resource instead of throwing.
 * Every method follows the same path: it awaits one suspending API call, hands the result to
 * ResponseHandler.handleSuccess, and hands any caught Exception to handleException. Callers
 * therefore branch on the Resource rather than catching errors. Methods that need an auth token
 * take it as a parameter, and the class keeps no state beyond the API and the handler.
 */
package com.draronor.android_sdk.repository

import com.draronor.android_sdk.data.AtlasAPI
import com.draronor.android_sdk.data.agoraSessions.AgoraSessionRequest
import com.draronor.android_sdk.data.agoraSessions.AgoraSessionResponse
import com.draronor.android_sdk.data.login.IrisLoginRequest
import com.draronor.android_sdk.data.login.IrisLoginResponse
import com.draronor.android_sdk.data.mfaVerification.MFAVerification
import com.draronor.android_sdk.data.user.IrisUserResponse
import com.draronor.android_sdk.data.userAuthorization.UserAuthorizationRequest
import com.draronor.android_sdk.data.userAuthorization.UserAuthorizationResponse
import com.draronor.android_sdk.networking.Resource
import com.draronor.android_sdk.networking.ResponseHandler

class AuthRepository(
    private val api: AtlasAPI,
    private val responseHandler: ResponseHandler,
) {
    companion object {
        /**
         * ReflectionsRepository also reads this when creating reflections, so changing it affects
         * that call as well as non-test login.
         */
        val mobileApiKey = "MOBILE_API_KEY_PLACEHOLDER"
    }
    /**
     * isTest defaults to false, so callers get the mobile-key login unless they opt in.
     */
    suspend fun login(loginRequest: IrisLoginRequest, isTest: Boolean = false): Resource<IrisLoginResponse>  {
        return try {
            // Test logins use fixed test client credentials instead of the mobile API key
            val response = if (isTest) api.loginCoroutine(
                "mobile_key",
                loginRequest,
                clientId = "CLIENT_ID_PLACEHOLDER",
                clientSecret = "CLIENT_SECRET_PLACEHOLDER"
            ) else api.loginCoroutine(mobileApiKey, loginRequest)
            responseHandler.handleSuccess(response)
        } catch (e: Exception) {
            // Exceptions from either login branch end up here and come back as a Resource, so
            // login never throws to its caller.
            responseHandler.handleException(e)
        }
    }

    suspend fun agoraSession(agoraSessionRequest: AgoraSessionRequest): Resource<AgoraSessionResponse>  {
        return try {
            val response = api.agoraSessions(agoraSessionRequest)
            responseHandler.handleSuccess(response)
        } catch (e: Exception) {
            responseHandler.handleException(e)
        }
    }

    suspend fun userAuthorization(userAuth:UserAuthorizationRequest): Resource<UserAuthorizationResponse>  {
        return try {
            val response = api.userAuthorization(request = userAuth)
            responseHandler.handleSuccess(response)
        } catch (e: Exception) {
            responseHandler.handleException(e)
        }
    }


    /**
     * Returns the same response type as userAuthorization, so callers can handle both results with
     * one path.
     */
    suspend fun mfaVerification(verification: MFAVerification, authToken:String): Resource<UserAuthorizationResponse>  {
        return try {
            // The token is passed first, ahead of the verification body, matching the parameter
            // order of AtlasAPI.mfaVerification.
            val response = api.mfaVerification(authToken, verification)
            responseHandler.handleSuccess(response)
        } catch (e: Exception) {
            responseHandler.handleException(e)
        }
    }

    suspend fun me(authToken:String): Resource<IrisUserResponse>  {
        return try {
            val response = api.me(authToken)
            responseHandler.handleSuccess(response)
        } catch (e: Exception) {
            responseHandler.handleException(e)
        }
    }
}
