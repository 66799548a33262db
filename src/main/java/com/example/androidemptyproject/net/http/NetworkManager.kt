/*
 * Builds the shared Gson, OkHttpClient and Retrofit instances once, then hands out Retrofit
 * services and that Gson. init must run before createService or gson; otherwise their check calls
 * throw IllegalStateException. The volatile initialized flag enforces that order, and resetForTest
 * clears it so the next init rebuilds everything.
 */
package com.example.androidemptyproject.net.http

import android.content.Context
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

object NetworkManager {
    @Volatile
    private var initialized = false

    private lateinit var gson: Gson
    private lateinit var okHttpClient: OkHttpClient
    private lateinit var retrofit: Retrofit

    /**
     * 初始化网络层（重复调用会被忽略）。
     * @param context      Application Context
     * @param baseUrl      服务基础地址（示例默认）
     * @param enableLog    是否开启接口日志
     */
    @Synchronized
    fun init(
        context: Context,
        baseUrl: String = "https://api.floracare.example/api/",
        enableLog: Boolean = true
    ) {
        // Later calls return here even with a different baseUrl or enableLog, so the first
        // configuration stays in effect.
        if (initialized) return

        // Gson：宽松模式
        gson = GsonBuilder()
            .setLenient()
            .create()

        // 拦截器：先日志，后通用头
        val interceptors = mutableListOf<Interceptor>().apply {
            // Application interceptors run in the order they are added, so this one sees each
            // request before CommonHeaderInterceptor sets its headers.
            if (enableLog) add(HttpLogger())
            add(CommonHeaderInterceptor())
        }

        // OkHttp：超时设置
        val builder = OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .writeTimeout(15, TimeUnit.SECONDS)
            .callTimeout(30, TimeUnit.SECONDS)

        interceptors.forEach { builder.addInterceptor(it) }
        okHttpClient = builder.build()

        retrofit = Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()

        // This is set last so the volatile write publishes the lateinit fields: a thread that
        // reads true in createService or gson also sees them assigned.
        initialized = true
    }

    /**
     * 拿 Retrofit Service（如：val api: ApiService = NetworkManager.createService()）
     */
    inline fun <reified T> createService(): T = createService(T::class.java)

    fun <T> createService(serviceClass: Class<T>): T {
        check(initialized) { "NetworkManager 必须先在 Application.onCreate 中调用 init() 初始化" }
        return retrofit.create(serviceClass)
    }

    /**
     * 供某些场景直接使用 Gson（如手动解析/序列化）
     */
    fun gson(): Gson {
        check(initialized) { "NetworkManager 必须先 init() 后才能使用 gson()" }
        return gson
    }

    @Synchronized
    fun resetForTest() {
    // Only the flag is cleared; the old client and Retrofit stay in place until the next init
    // replaces them.
    initialized = false
    }
}
