/*
 * Phone sign-in, opened for a result from the passport screen. The phone must be 11 digits
 * starting with 1 and the code must not be empty; otherwise a toast explains and nothing happens.
 * A valid pair is answered by LocalSignInService, the account is saved in UserPrefs, and the
 * screen finishes with RESULT_OK.
 */
package com.example.androidemptyproject.ui.login

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.example.androidemptyproject.R
import com.example.androidemptyproject.util.SystemBars
import com.example.androidemptyproject.util.UserPrefs

/** 手机号登录 */
class LoginActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SystemBars.enableEdgeToEdge(this)
        setContentView(R.layout.activity_login)
        SystemBars.applySystemBarInsets(findViewById(R.id.header_bar), top = true, horizontal = true)
        findViewById<View>(R.id.btn_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_toolbar_title).setText(R.string.login_title)
        findViewById<View>(R.id.btn_login).setOnClickListener { login() }
    }

    private fun login() {
        val phone = findViewById<EditText>(R.id.et_phone).text.toString().trim()
        val code = findViewById<EditText>(R.id.et_code).text.toString().trim()
        val error = when {
            phone.isEmpty() -> R.string.login_phone_required
            !PHONE_PATTERN.matches(phone) -> R.string.login_phone_invalid
            code.isEmpty() -> R.string.login_code_required
            else -> 0
        }
        if (error != 0) {
            Toast.makeText(this, error, Toast.LENGTH_SHORT).show()
            return
        }
        val result = LocalSignInService.signIn(phone, code)
        UserPrefs.saveLogin(phone, result.nickname, result.token)
        Toast.makeText(this, R.string.login_success, Toast.LENGTH_SHORT).show()
        setResult(Activity.RESULT_OK)
        finish()
    }

    companion object {
        /** Mainland mobile numbers: 11 digits, the first being 1. */
        private val PHONE_PATTERN = Regex("1\\d{10}")
    }
}
