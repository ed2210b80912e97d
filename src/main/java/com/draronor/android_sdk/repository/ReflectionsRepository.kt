/*
 * Wraps the reflection calls on AtlasAPI (paged listing, creation and deletion), and each call
 * returns a Resource that ResponseHandler builds from either the response or the caught Exception.
 * Every call takes the caller's auth token. Creation also sends AuthRepository.mobileApiKey, so it
 * depends on that shared constant.
 */
package com.draronor.android_sdk.repository

import com.draronor.android_sdk.data.AtlasAPI
import com.draronor.android_sdk.data.createReflection.IrisCreateReflectionResponse
import com.draronor.android_sdk.data.deleteReflection.DeleteReflectionRequest
import com.draronor.android_sdk.data.reflections.ViewType
import com.draronor.android_sdk.model.Reflection
import com.draronor.android_sdk.networking.Resource
import com.draronor.android_sdk.networking.ResponseHandler
import okhttp3.ResponseBody

class ReflectionsRepository(
    private val api: AtlasAPI,
    private val responseHandler: ResponseHandler,
) {
    /**
     * page and viewType are passed straight to the API, and this class keeps no paging state
     * between calls.
     */
    suspend fun reflections(page: Int, viewType: ViewType, authToken:String): Resource<List<Reflection>>  {
        return try {
            val response = api.reflections(authToken, page, viewType)
            responseHandler.handleSuccess(response)
        } catch (e: Exception) {
            responseHandler.handleException(e)
        }
    }
    suspend fun createReflection(authToken:String, uuid:String, startDate:String, startTime:String, endTime:String, title:String, lessonCode:String): Resource<IrisCreateReflectionResponse>  {
        return try {
            // Every value here is a String passed by position, so reordering the arguments would
            // swap fields without any compile error.
            val response = api.createReflectionCoroutine(AuthRepository.mobileApiKey, authToken, uuid, startDate, startTime, endTime, title, lessonCode)
            responseHandler.handleSuccess(response)
        } catch (e: Exception) {
            responseHandler.handleException(e)
        }
    }

    suspend fun deleteReflection(deleteRequest: DeleteReflectionRequest, authToken: String): Resource<ResponseBody>  {
        return try {
            // decapitalize lowercases only the first character, so a delete value of "True" is
            // sent as "true". The request object is only unpacked into its two fields.
            val response = api.deleteReflection(deleteRequest.reflectionId, deleteRequest.delete.decapitalize(), authToken)
            responseHandler.handleSuccess(response)
        } catch (e: Exception) {
            responseHandler.handleException(e)
        }
    }
}
