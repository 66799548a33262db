/*
 * Outcome of one API call: the parsed data, or a failure carrying a message fit to show the user.
 */
package com.example.androidemptyproject.net.base

sealed class NetworkResult<out T> {
    data class Success<out T>(val data: T) : NetworkResult<T>()
    data class Failure(val message: String) : NetworkResult<Nothing>()
}
