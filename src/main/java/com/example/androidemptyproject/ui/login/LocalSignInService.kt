/*
 * Stand-in for the sign-in service, which cannot be reached from this build. It accepts any code
 * and answers on this device: the nickname comes from the phone's last four digits and the token
 * is a random UUID.
 */
package com.example.androidemptyproject.ui.login

import java.util.UUID

object LocalSignInService {
    data class SignInResult(val nickname: String, val token: String)

    fun signIn(phone: String, code: String): SignInResult =
        SignInResult(nickname = "花友" + phone.takeLast(4), token = UUID.randomUUID().toString())
}
