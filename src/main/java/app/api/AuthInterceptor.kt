/*
 * Sends each request with the stored access token, then checks the answer. On a 401, while a
 * refresh token is stored, it gets a new token pair once and replays the request. refresh writes
 * both new tokens to PreferencesRepository before it returns the access token. withToken leaves a
 * request untouched when the token is empty.
 */
package app.api

import app.di.baseUrl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Sends the bearer token with every request. On a 401 it refreshes the tokens once through
 * auth/refresh-token, on its own client, stores them and retries; a failed refresh passes the 401 on.
 */
class AuthInterceptor(
    private val preferences: PreferencesRepository,
    loggingInterceptor: HttpLoggingInterceptor
) : Interceptor {

    /**
     * A separate client that has only the logging interceptor, so the refresh call never passes
     * back through this interceptor.
     */
    private val refreshApi: ApiService by lazy {
        Retrofit.Builder()
            .baseUrl(baseUrl())
            .addConverterFactory(GsonConverterFactory.create())
            .client(OkHttpClient.Builder().addInterceptor(loggingInterceptor).build())
            .build()
            .create(ApiService::class.java)
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val token = preferences.accessToken
        val response = chain.proceed(withToken(chain.request(), token))
        if (response.code != 401 || preferences.refreshToken.isEmpty()) return response
        // Threads that hit a 401 together refresh one at a time. A thread that finds the stored
        // token changed since it sent its request reuses that token instead of refreshing again. A
        // null result returns the original 401.
        val newToken = synchronized(this) {
            if (preferences.accessToken != token) preferences.accessToken else refresh()
        } ?: return response
        response.close()
        return chain.proceed(withToken(chain.request(), newToken))
    }

    private fun refresh(): String? {
        val tokens = try {
            refreshApi.refreshToken(mapOf("refresh_token" to preferences.refreshToken)).execute().body()
        } catch (e: java.io.IOException) {
            null
        } ?: return null
        preferences.setAccessToken(tokens.accessToken)
        preferences.setRefreshToken(tokens.refreshToken)
        return tokens.accessToken
    }

    private fun withToken(request: Request, token: String): Request =
        if (token.isEmpty()) request
        else request.newBuilder().header("Authorization", "Bearer $token").build()
}
