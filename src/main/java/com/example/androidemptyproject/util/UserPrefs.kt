/*
 * The signed-in account, kept in SharedPreferences: access token, phone, nickname and avatar.
 * Logged in means a non-empty token is stored. App.onCreate calls init before anything reads it.
 */
package com.example.androidemptyproject.util

import android.content.Context
import android.content.SharedPreferences

object UserPrefs {
    private const val KEY_TOKEN = "access_token"
    private const val KEY_PHONE = "phone"
    private const val KEY_NICKNAME = "nickname"
    private const val KEY_AVATAR = "avatar"

    private lateinit var prefs: SharedPreferences

    fun init(context: Context) {
        prefs = context.applicationContext.getSharedPreferences("user_prefs", Context.MODE_PRIVATE)
    }

    fun getAccessToken(): String? = prefs.getString(KEY_TOKEN, null)

    val isLoggedIn: Boolean
        get() = !getAccessToken().isNullOrEmpty()

    fun getNickname(): String = prefs.getString(KEY_NICKNAME, "").orEmpty()

    fun getUserPhone(): String = prefs.getString(KEY_PHONE, "").orEmpty()

    /** Avatar image uri, empty when none is set. */
    fun getAvatar(): String = prefs.getString(KEY_AVATAR, "").orEmpty()

    fun saveLogin(phone: String, nickname: String, token: String) {
        prefs.edit()
            .putString(KEY_PHONE, phone)
            .putString(KEY_NICKNAME, nickname)
            .putString(KEY_TOKEN, token)
            .apply()
    }

    /** Logs out: forgets the token and the account's details. */
    fun clear() {
        prefs.edit().clear().apply()
    }

    /**
     * Hides the middle of an 11-digit phone: "13812345678" gives "138****5678". Shorter numbers
     * keep their first and last characters at most; an empty number stays empty.
     */
    fun maskPhone(phone: String): String {
        if (phone.length >= 7) return phone.take(3) + "****" + phone.takeLast(4)
        if (phone.length <= 2) return phone
        return phone.first() + "*".repeat(phone.length - 2) + phone.last()
    }
}
