/*
 * Logs each request's method and URL, and the response status with its duration, or the failure,
 * to logcat under the tag "HttpLogger". Bodies are not read, so the chain is left untouched.
 */
package com.example.androidemptyproject.net.http

import android.util.Log
import okhttp3.Interceptor
import okhttp3.Response

class HttpLogger : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        Log.d(TAG, "--> ${request.method} ${request.url}")
        val start = System.nanoTime()
        val response = try {
            chain.proceed(request)
        } catch (e: Exception) {
            Log.w(TAG, "<-- FAILED ${request.url}: ${e.message}")
            throw e
        }
        val ms = (System.nanoTime() - start) / 1_000_000
        Log.d(TAG, "<-- ${response.code} ${request.url} (${ms}ms)")
        return response
    }

    private companion object {
        const val TAG = "HttpLogger"
    }
}
