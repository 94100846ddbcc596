package com.rentaren.wdnetwork.di

import com.rentaren.common.util.PreferenceHelper
import com.rentaren.wdnetwork.api.ApiClient
import com.rentaren.wdnetwork.api.BackendHost
import com.rentaren.wdnetwork.api.ClientManager
import com.rentaren.wdnetwork.api.OauthService
import com.rentaren.wdnetwork.util.LiveDataCallAdapterFactory
import dagger.Module
import dagger.Provides
import okhttp3.ConnectionSpec
import okhttp3.Credentials
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.io.IOException
import javax.inject.Named
import javax.inject.Singleton

@Module
class NetworkModule {

    /**
     * Every client below also allows CLEARTEXT, so plain http routes, such as a BackendHost
     * override, connect too.
     */
    @Provides
    @Singleton
    fun provideConnectionSpecs(): ConnectionSpec = ConnectionSpec.MODERN_TLS

    /**
     * Client of the OAuth calls: sends the ApiClient's id and secret as Basic credentials when
     * oauthBasic is set.
     */
    @Provides
    @Singleton
    @Named("OkHttpClient")
    fun provideOkHttpClient(connectionSpec: ConnectionSpec): OkHttpClient =
        OkHttpClient.Builder()
            .connectionSpecs(listOf(connectionSpec, ConnectionSpec.CLEARTEXT))
            .addInterceptor { chain ->
                val client = currentApiClient()
                // The ApiClient is looked up on every request, so the Basic credentials follow the
                // current one.
                val request = chain.request()
                chain.proceed(
                    if (client.oauthBasic) request.newBuilder()
                        .header("Authorization", Credentials.basic(client.clientIdText(), client.clientSecret))
                        .build()
                    else request
                )
            }
            .build()

    /**
     * Client of the API calls: sends the stored access token, read again on every request.
     */
    @Provides
    @Named("AuthenticatedClient")
    fun provideAuthenticatedClient(
        connectionSpec: ConnectionSpec,
        preferenceHelper: PreferenceHelper
    ): OkHttpClient =
        OkHttpClient.Builder()
            .connectionSpecs(listOf(connectionSpec, ConnectionSpec.CLEARTEXT))
            .addInterceptor { chain ->
                chain.proceed(
                    chain.request().newBuilder()
                        .header("Authorization", "Bearer ${preferenceHelper.authToken}")
                        .build()
                )
            }
            .build()

    /**
     * Client of the calls that carry no credentials.
     */
    @Provides
    @Singleton
    @Named("OpenOkHttpClient")
    fun provideOpenOkHttpClient(connectionSpec: ConnectionSpec): OkHttpClient =
        OkHttpClient.Builder()
            .connectionSpecs(listOf(connectionSpec, ConnectionSpec.CLEARTEXT))
            .build()

    /**
     * Uses the client that adds Basic credentials. Requests go to oauthRoute.
     */
    @Provides
    @Singleton
    @Named("OauthRetrofit")
    @JvmName("provideOauthRetrofit\$wdnetwork_release")
    internal fun provideOauthRetrofit(@Named("OkHttpClient") okHttpClient: OkHttpClient): Retrofit.Builder =
        retrofitBuilder(okHttpClient) { it.oauthRoute }

    /**
     * The builder is a singleton, so it keeps the first client it gets. The token is still read on
     * each request.
     */
    @Provides
    @Singleton
    @Named("AuthenticatedRetrofit")
    @JvmName("provideAuthenticatedRetrofit\$wdnetwork_release")
    internal fun provideAuthenticatedRetrofit(@Named("AuthenticatedClient") okHttpClient: OkHttpClient): Retrofit.Builder =
        retrofitBuilder(okHttpClient) { it.apiRoute }

    /**
     * Same apiRoute as the authenticated builder, but with no Authorization header.
     */
    @Provides
    @Singleton
    @Named("OpenRetrofit")
    @JvmName("provideOpenRetrofit\$wdnetwork_release")
    internal fun provideOpenRetrofit(@Named("OpenOkHttpClient") okHttpClient: OkHttpClient): Retrofit.Builder =
        retrofitBuilder(okHttpClient) { it.apiRoute }

    @Provides
    @Singleton
    fun provideOauthService(@Named("OauthRetrofit") retrofit: Retrofit.Builder): OauthService =
        retrofit.build().create(OauthService::class.java)

    /**
     * The builders are made before LaunchActivity constructs its ApiClient (the token check builds
     * the OAuth service in InjectableActivity.onCreate), so each request is moved onto the route of
     * the ApiClient current when it is sent, the last one constructed.
     */
    private fun retrofitBuilder(okHttpClient: OkHttpClient, route: (ApiClient) -> String): Retrofit.Builder =
        Retrofit.Builder()
            .baseUrl(UNRESOLVED_ROUTE)
            .client(okHttpClient.newBuilder().addInterceptor(RouteInterceptor(route)).build())
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(LiveDataCallAdapterFactory())

    private class RouteInterceptor(private val route: (ApiClient) -> String) : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request()
            val path = request.url().toString().removePrefix(UNRESOLVED_ROUTE)
            return chain.proceed(request.newBuilder().url(BackendHost.rewrite(route(currentApiClient()) + path)).build())
        }
    }

    companion object {
        /**
         * RouteInterceptor cuts this prefix off every URL. A full URL in a service method does not
         * start with it and would be appended to the route whole.
         */
        private const val UNRESOLVED_ROUTE = "http://localhost/"

        /**
         * An IOException reaches the call's onFailure, so a request sent before any ApiClient
         * exists ends as an error response.
         */
        private fun currentApiClient(): ApiClient =
            ClientManager.API_CLIENT_INSTANCE ?: throw IOException("no ApiClient constructed")
    }
}
