/*
 * Adds app and package identification headers to every outgoing request, plus a Bearer
 * Authorization header when a stored access token exists, then passes the rebuilt request down the
 * chain.
 */
package com.example.androidemptyproject.net.http

import com.example.androidemptyproject.util.UserPrefs
import okhttp3.Interceptor
import okhttp3.Response

/**
 * 通用头注入：
 * - User-Agent，标识 App 来源
 * - X-Package-Name，便于服务端识别包名
 * - Authorization: Bearer token（若有）
 */
class CommonHeaderInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()
        val builder = original.newBuilder()
            .header("User-Agent", "AndroidEmptyProject/1.0 (com.example.floracare; Android)")
            .header("X-Package-Name", "com.example.floracare")

        // The token is read on each request, so a token saved or cleared later applies to the next
        // call; a null or empty token means no Authorization header is sent.
        val token = UserPrefs.getAccessToken()
        if (!token.isNullOrEmpty()) {
            builder.header("Authorization", "Bearer $token")
        }
        return chain.proceed(builder.build())
    }
}
