/*
 * Declares the backend's HTTP endpoints with Retrofit and builds the service on first use. The
 * service is cached together with the base URL it was built for, so a changed URL rebuilds it. An
 * OkHttp interceptor adds the stored token as a token header to every request. Callers run calls
 * through awaitResult or awaitBody, which execute on the IO dispatcher and turn failures into
 * null.
 */
package com.lorsalin.video.net

import com.google.gson.Gson
import com.lorsalin.video.App
import com.lorsalin.video.R
import com.lorsalin.video.base.PrefsManager
import com.lorsalin.video.entity.AppReward
import com.lorsalin.video.entity.AppTask
import com.lorsalin.video.entity.User
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import model.SignInfo
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Each method returns a Retrofit Call, which can be executed only once, and every answer arrives
 * wrapped in ApiResponse.
 */
interface ApiService {
    @POST("user/login")
    fun login(@Body body: RequestBody): Call<ApiResponse<User>>

    @GET("user/info")
    fun user(): Call<ApiResponse<User>>

    @POST("user/logout")
    fun logout(): Call<ApiResponse<Any>>

    @POST("user/unregister")
    fun unregister(): Call<ApiResponse<Any>>

    @POST("user/invitation")
    fun bindInvitationCode(@Body body: RequestBody): Call<ApiResponse<Any>>

    @GET("sign/info")
    fun signInfo(): Call<ApiResponse<SignInfo>>

    @POST("sign")
    fun sign(@Body body: RequestBody): Call<ApiResponse<Any>>

    @GET("tasks")
    fun tasks(): Call<ApiResponse<List<AppTask>>>

    @GET("reward/max")
    fun getMaxReward(@Query("taskCode") taskCode: String, @Query("adId") adId: String, @Query("ecpm") ecpm: String): Call<ApiResponse<AppTask>>

    @POST("reward")
    fun reward(@Body body: RequestBody): Call<ApiResponse<AppReward>>

    /**
     * Gson writes the map as a JSON object; JvmSuppressWildcards keeps wildcards out of the Java
     * parameter type, which Retrofit rejects in a body type.
     */
    @POST("reward/receive")
    fun receiveReward(@Body body: Map<String, @JvmSuppressWildcards Any>): Call<ApiResponse<AppReward>>

    @POST("report")
    fun report(@Body body: RequestBody): Call<ApiResponse<Any>>
}

private val gson = Gson()
/**
 * The service paired with the base URL it was built with.
 */
private var service: Pair<String, ApiService>? = null

/** The backend's address: the system property app.baseUrl where one is given, else the base_url setting. */
private fun baseUrl() = System.getProperty("app.baseUrl") ?: App.instance.getString(R.string.base_url)

fun apiService(): ApiService {
    val url = baseUrl()
    service?.takeIf { it.first == url }?.let { return it.second }
    val client = OkHttpClient.Builder().addInterceptor { chain ->
        val request = chain.request().newBuilder()
        // The token is read for each request, so logging in or out takes effect without rebuilding
        // the client.
        PrefsManager.token?.let { request.header("token", it) }
        chain.proceed(request.build())
    }.build()
    val created = Retrofit.Builder().baseUrl(url).client(client)
        .addConverterFactory(GsonConverterFactory.create(gson)).build().create(ApiService::class.java)
    service = url to created
    return created
}

/** The backend's response, or null when it could not be reached. */
suspend fun <T> awaitResult(call: Call<ApiResponse<T>>): ApiResponse<T>? = withContext(Dispatchers.IO) {
    // Any exception gives null, and so does a non-2xx answer, because its body is null.
    runCatching { call.execute().body() }.getOrNull()
}

/** The response's data when the call succeeded, else null. */
suspend fun <T> Call<ApiResponse<T>>.awaitBody(): T? = awaitResult(this)?.takeIf { it.isSuccess }?.data

/**
 * mapOf("event" to "x", "value" to null) becomes {"event":"x"}, because Gson leaves out null
 * values by default.
 */
fun toJsonBody(map: Map<String, Any?>): RequestBody = gson.toJson(map).toRequestBody("application/json".toMediaType())
