/*
 * Turns network call outcomes into Resource values: handleException sorts an exception by type,
 * picks display text through getErrorMessage, and for HTTP failures also parses the error body
 * into an IrisError, trying the "message" shape before the "error" shape.
 */
package com.draronor.android_sdk.networking

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import java.io.IOException
import java.net.SocketTimeoutException
import okhttp3.ResponseBody
import retrofit2.HttpException

open class ResponseHandler{

    fun <T : Any> handleSuccess(data: T): Resource<T> {
        return Resource.success(data)
    }

    /**
     * SocketTimeoutException is an IOException subclass, so its branch must stay above the
     * IOException branch to get the timeout text.
     */
    fun <T> handleException(e: Exception): Resource<T> {
        return when(e) {
            is HttpException -> {
                // Only HTTP failures get an IrisError, e.g. a 404 with body
                // {"message":"atlas-not_found"} gives "Not found" plus IrisError(NOT_FOUND).
                Resource.error(getErrorMessage(e.code()), error(e.response()?.errorBody()), null)
            }
            is SocketTimeoutException -> Resource.error(getErrorMessage(ErrorCodes.SocketTimeOut.code), null, null)
            is IOException -> Resource.error(getErrorMessage(ErrorCodes.IOException.code), null, null)
            else -> Resource.error(getErrorMessage(Int.MAX_VALUE), null, null)
        }
    }

    /**
     * The first matching branch wins, so ErrorCodes entries are checked before HTTP statuses, and
     * unlisted codes such as 500 get the generic text.
     */
    private fun getErrorMessage(code: Int): String {
        return when (code) {
            ErrorCodes.SocketTimeOut.code -> "Timeout"
            ErrorCodes.IOException.code -> "Connection Error - Please ensure you have an internet connection"
            400 -> "Bad Request"
            401 -> "Unauthorised"
            404 -> "Not found"
            else -> "Something went wrong"
        }
    }

    // Parses the error body, falling back to the Agora-style "error" field when "message" is absent.
    private fun error(errorBody: ResponseBody? = null): IrisError? {
        var irisError: IrisError? = null
        try {
            errorBody?.let {
                // A response body can be read only once, so the string is kept and reused for both
                // parses.
                val errorBodyJson = it.string()
                val irisErrorMessageResponse: IrisErrorMessageResponse? =
                    Gson().fromJson(errorBodyJson, IrisErrorMessageResponse::class.java)
                irisErrorMessageResponse?.message?.let { irisErrorMessage ->
                    irisError = IrisError(irisErrorMessage)
                } ?: let {
                    val irisAgoraErrorMessageResponse: IrisAgoraErrorMessageResponse? =
                        Gson().fromJson(errorBodyJson, IrisAgoraErrorMessageResponse::class.java)
                    irisAgoraErrorMessageResponse?.error?.let { irisErrorMessage ->
                        irisError = IrisError(irisErrorMessage)
                    }
                }
            }
        }catch (exception: JsonSyntaxException) {
            // Malformed JSON yields INTERNAL, while a missing body or one matching neither shape
            // returns null.
            irisError = IrisError(IrisErrorMessage.INTERNAL)
        }
        return irisError
    }


}
