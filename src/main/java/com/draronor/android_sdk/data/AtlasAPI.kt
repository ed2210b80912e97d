/*
 * Declares the Atlas backend's HTTP endpoints as a Retrofit interface and builds an implementation
 * of it in create. Each call carries its credentials as headers, usually the mobile API key plus
 * an Authorization value, and sends either form fields or a JSON body serialized by Gson. Several
 * operations come in two forms: one returns a Call for enqueue or execute, and a suspend variant
 * returns the parsed body directly and throws on a non-2xx response. Retrofit drops a nullable
 * header left null, so x-db-instance or x-atlas-production-mode is sent only when the caller
 * passes a value.
 */
package com.draronor.android_sdk.data

import com.google.gson.GsonBuilder
import com.draronor.android_sdk.data.agoraSessions.AgoraSessionRequest
import com.draronor.android_sdk.data.agoraSessions.AgoraSessionResponse
import com.draronor.android_sdk.data.authorizePrimary.AuthorizePrimaryRequest
import com.draronor.android_sdk.data.authorizePrimary.AuthorizePrimaryResponse
import com.draronor.android_sdk.data.authorizePrimary.AuthorizeSecondaryResponse
import com.draronor.android_sdk.data.confirm.IrisConfirmResponse
import com.draronor.android_sdk.data.createReflection.IrisCreateReflectionResponse
import com.draronor.android_sdk.data.login.IrisLoginRequest
import com.draronor.android_sdk.data.login.IrisLoginResponse
import com.draronor.android_sdk.data.mfaVerification.MFAVerification
import com.draronor.android_sdk.data.reflectionInfo.IrisReflectionInfo
import com.draronor.android_sdk.data.reflections.ViewType
import com.draronor.android_sdk.data.resetPassword.ResetPasswordRequest
import com.draronor.android_sdk.data.user.IrisUserResponse
import com.draronor.android_sdk.data.userAuthorization.UserAuthorizationRequest
import com.draronor.android_sdk.data.userAuthorization.UserAuthorizationResponse
import com.draronor.android_sdk.model.Reflection
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import java.util.concurrent.TimeUnit

interface AtlasAPI {

    companion object {
        fun create(apiUrl:String,browserUrl:String, isMobile:Boolean = true): AtlasAPI {
            // Lenient parsing lets Gson accept slightly malformed JSON, such as unquoted names,
            // instead of failing the call.
            val gson = GsonBuilder()
                    .setLenient()
                    .create()

            // The connect, write and read phases each time out after 20 seconds, which fails the
            // call.
            val client = OkHttpClient.Builder()
                    .connectTimeout(20, TimeUnit.SECONDS)
                    .writeTimeout(20, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .build()

            // The RxJava2 adapter only matters for RxJava return types; Retrofit handles the Call
            // and suspend methods below by itself.
            return Retrofit.Builder()
                .client(client)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                    .baseUrl(if (isMobile) {apiUrl} else {browserUrl})
                .build()
                .create(AtlasAPI::class.java)
        }
    }

    /**
     * Sends vmk as a form-encoded body to the completion endpoint, together with checksum, app
     * version and decryption-key headers.
     */
    @FormUrlEncoded
    @POST("/v1/mobile/completed")
    fun confirmationUpload(@Header("x-atlas-mobile-api-key") mobileAPIKey : String,
                           @Header ("Authorization") authorizationKey : String,
                           @Header("x-atlas-mobile-sha256") sha256 : String,
                           @Header("x-atlas-mobile-app-version") mobileAppVersion: String,
                           @Header("x-hermes-ios-decryption-key") key: String,
                           @Field("vmk")  vmk:String
    ):
            Call<IrisConfirmResponse>

    /**
     * Makes the same request as confirmationUpload, but suspends and returns the parsed
     * IrisConfirmResponse.
     */
    @FormUrlEncoded
    @POST("/v1/mobile/completed")
    suspend fun confirmationUploadCoroutine(@Header("x-atlas-mobile-api-key") mobileAPIKey : String,
                           @Header ("Authorization") authorizationKey : String,
                           @Header("x-atlas-mobile-sha256") sha256 : String,
                           @Header("x-atlas-mobile-app-version") mobileAppVersion: String,
                           @Header("x-hermes-ios-decryption-key") key: String,
                           @Field("vmk")  vmk:String
    ):
            IrisConfirmResponse

    /**
     * The form fields carry the reflection's uuid, date, start and end times, title and lesson
     * code as plain strings, and no format is checked here.
     */
    @FormUrlEncoded
    @POST("/v1/mobile/reflections")
    fun createReflection(@Header("x-atlas-mobile-api-key") mobileAPIKey : String,
                           @Header ("Authorization") authorizationKey : String,
                           @Field("uuid") uuid: String,
                           @Field("start_date") startDate : String,
                           @Field("start_time") startTime : String,
                           @Field("end_time") endTime : String,
                           @Field("title") title : String,
                           @Field("lesson_code") lessonCode : String,
                           @Header("x-db-instance") dbInstance : String? = null,
                           @Header("x-atlas-production-mode") productionMode : String? = null
    ):
            Call<IrisCreateReflectionResponse>

    /**
     * Suspending twin of createReflection, with identical fields and headers.
     */
    @FormUrlEncoded
    @POST("/v1/mobile/reflections")
    suspend fun createReflectionCoroutine(@Header("x-atlas-mobile-api-key") mobileAPIKey : String,
                         @Header ("Authorization") authorizationKey : String,
                         @Field("uuid") uuid: String,
                         @Field("start_date") startDate : String,
                         @Field("start_time") startTime : String,
                         @Field("end_time") endTime : String,
                         @Field("title") title : String,
                         @Field("lesson_code") lessonCode : String,
                         @Header("x-db-instance") dbInstance : String? = null,
                         @Header("x-atlas-production-mode") productionMode : String? = null
    ):
            IrisCreateReflectionResponse

    /**
     * encoded = true inserts reflectionId into the path without escaping; the delete query chooses
     * the kind of deletion, and the raw body is returned unparsed.
     */
    @DELETE("/v1/reflections/{reflection_id}")
    suspend fun deleteReflection(
        @Path(value = "reflection_id", encoded = true) reflectionId: Int,
        @Query("delete") deleteType: String,
        @Header("Authorization") authorizationKey: String
    ):ResponseBody

    /**
     * Posts AuthorizePrimaryRequest as JSON and adds headers that describe the recording format
     * and the app and recording versions.
     */
    @POST("/v1/mobile/primary")
    fun authorizingPrimary( @Header("x-atlas-mobile-api-key") mobileAPIKey : String,
                            @Header ("Authorization") authorizationKey : String,
                            @Body body: AuthorizePrimaryRequest,
                            @Header("x-atlas-mobile-recording-format") recordingFormat:String,
                            @Header("x-atlas-mobile-app-version") mobileAppVersion: String,
                            @Header("x-atlas-mobile-app-record-version") recordedVersion : String,
                            @Header("Content-Type") contentType: String = "application/json",
                            @Header("x-db-instance") dbInstance : String? = null,
                           @Header("x-atlas-production-mode") productionMode : String? = null
    ):
            Call<AuthorizePrimaryResponse>

    /**
     * Sends a POST with no parameters, so no API key or Authorization header is attached per call.
     */
    @POST("/v1/mobile/secondary")
    fun authorizingSecondary(): Call<AuthorizeSecondaryResponse>

    /**
     * The Gson converter serializes the login body to JSON; only the mobile API key header is
     * mandatory.
     */
    @POST("/v0/mobile/login")
    fun login(
        @Header("x-atlas-mobile-api-key") mobileAPIKey: String,
        @Body body: IrisLoginRequest,
        @Header("Content-Type") contentType: String = "application/json",
        @Header("x-db-instance") dbInstance: String? = null,
        @Header("x-atlas-production-mode") productionMode: String? = null
    ):
            Call<IrisLoginResponse>

    /**
     * Sends the same login request with optional client id and secret headers and returns the
     * response directly.
     */
    @POST("/v0/mobile/login")
    suspend fun loginCoroutine(
        @Header("x-atlas-mobile-api-key") mobileAPIKey: String,
        @Body body: IrisLoginRequest,
        @Header("Content-Type") contentType: String = "application/json",
        @Header("x-db-instance") dbInstance: String? = null,
        @Header("x-atlas-production-mode") productionMode: String? = null,
        @Header("x-atlas-client-id") clientId: String? = null,
        @Header("x-atlas-client-secret") clientSecret: String? = null
    ):
            IrisLoginResponse

    /**
     * Fetches the signed-in user identified by the Authorization header.
     */
    @GET("/v1/users/me")
    suspend fun me(
        @Header ("Authorization") authorizationKey : String,
        @Header("Content-Type") contentType: String = "application/json"
    ): IrisUserResponse

    /**
     * page selects which page of the list to load; the Gson converter gives viewType no string
     * converter, so Retrofit sends its toString() value.
     */
    @GET("/v1/users/me/reflections/all_direct")
    suspend fun reflections(
        @Header("Authorization") authorizationKey : String,
        @Query("page") page : Int,
        @Query("view") viewType : ViewType
    ): List<Reflection>

    /**
     * reflectionId is placed into the path verbatim, so characters such as a slash are not
     * escaped.
     */
    @GET("/v1/mobile/reflections/{reflection_id}")
    fun reflectionInfo(
        @Path(value = "reflection_id", encoded = true) reflectionId: String,
        @Header("x-atlas-mobile-api-key") mobileAPIKey: String,
        @Header("Authorization") authorizationKey: String
    ): Call<IrisReflectionInfo>

    /**
     * Declares no return type, so the body is ignored, but a failing status still throws from the
     * suspend call.
     */
    @POST("/v1/reset-password")
    suspend fun resetPassword(
        @Body request: ResetPasswordRequest,
        @Header("Authorization") apiKey: String = "ATLAS_API_KEY_PLACEHOLDER"
    )

    /**
     * Posts an AgoraSessionRequest under the /api/v0 prefix rather than the /v1 prefix used
     * elsewhere, and returns the session response.
     */
    @POST("/api/v0/sessions")
    suspend fun agoraSessions(
        @Body request: AgoraSessionRequest,
        @Header("Content-Type") contentType: String = "application/json",
        @Header("Authorization") apiKey: String = "ATLAS_API_KEY_PLACEHOLDER"
    ): AgoraSessionResponse

    /**
     * apiKey comes first and has a default, so a Kotlin caller relying on that default must pass
     * request by name.
     */
    @POST("/v1/authorizations")
    suspend fun userAuthorization(
        @Header("Authorization") apiKey: String = "ATLAS_API_KEY_PLACEHOLDER",
        @Body request: UserAuthorizationRequest
    ): UserAuthorizationResponse

    /**
     * Sends the MFAVerification body under the caller's authKey and returns the same
     * UserAuthorizationResponse type as userAuthorization.
     */
    @POST("/v1/authorizations/mfa/verify")
    suspend fun mfaVerification(
        @Header("Authorization") authKey: String,
        @Body request: MFAVerification
    ): UserAuthorizationResponse
}
