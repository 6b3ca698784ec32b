package com.torlarix.android.data

import android.content.Context
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

class AppContainer(context: Context) {
    val applicationContext: Context = context.applicationContext
    val session = SessionManager(applicationContext)
    val merchantSession = MerchantSessionManager(context.applicationContext)

    private val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(120, TimeUnit.SECONDS)
        .writeTimeout(120, TimeUnit.SECONDS)
        .addInterceptor { chain ->
            val request = chain.request().newBuilder()
                .header("Form-type", "app")
                .header("Accept", "application/json")
                .header("X-App-Package", "com.torlarix.android")
            // The token is read on every request, so login or logout applies without rebuilding
            // the client. The header is left off when there is no token. merchant-app/ paths carry
            // the merchant's token, every other path the user's.
            val merchantPath = chain.request().url.encodedPath.contains("/merchant-app/")
            (if (merchantPath) merchantSession.currentToken() else session.currentToken())
                ?.let { request.header("X-Token", "Bearer $it") }
            chain.proceed(request.build())
        }
        .addInterceptor(EncodedResponseInterceptor())
        .addInterceptor(HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.NONE })
        .build()

    /**
     * Adapters added first take precedence; addLast keeps the reflective Kotlin factory as the
     * fallback after DiyResponseJsonAdapter.
     */
    private val moshi: Moshi = Moshi.Builder()
        .add(DiyResponseJsonAdapter())
        .addLast(KotlinJsonAdapterFactory())
        .build()

    /**
     * Retrofit requires the base URL to end with "/" for relative endpoint paths to resolve.
     */
    val api: ApiService = Retrofit.Builder()
        // A local run points this at another backend through the app_services setting api_base_url.
        .baseUrl(applicationContext.getSharedPreferences("app_services", Context.MODE_PRIVATE)
            .getString("api_base_url", null) ?: "https://www.app.example/javaapi/")
        .client(client)
        .addConverterFactory(MoshiConverterFactory.create(moshi))
        .build()
        .create(ApiService::class.java)

    val repository = Repository(api)
    val loginRsa = LoginRsa(api, repository)
    val appVersionManager = AppVersionManager(applicationContext, api, repository)
    val wechatLogin = WechatLoginManager(applicationContext)
}
