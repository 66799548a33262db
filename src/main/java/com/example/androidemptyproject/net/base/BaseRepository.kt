/*
 * Base of the network repositories: safeApiCall runs one API call and turns whatever it throws
 * (no connection, timeout, HTTP error status, unparsable body) into a NetworkResult.Failure.
 * Coroutine cancellation is passed on, so a closed screen does not receive a failure.
 */
package com.example.androidemptyproject.net.base

import kotlinx.coroutines.CancellationException
import retrofit2.HttpException

abstract class BaseRepository {

    protected suspend fun <T> safeApiCall(call: suspend () -> T): NetworkResult<T> =
        try {
            NetworkResult.Success(call())
        } catch (e: CancellationException) {
            throw e
        } catch (e: HttpException) {
            NetworkResult.Failure("服务器错误（${e.code()}）")
        } catch (e: Exception) {
            NetworkResult.Failure("网络请求失败：${e.message ?: e.javaClass.simpleName}")
        }
}
