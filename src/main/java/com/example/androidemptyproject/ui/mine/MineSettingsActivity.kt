/*
 * Account settings: shows the signed-in nickname and masked phone, and logs out after a confirm
 * dialog by clearing UserPrefs, then finishes so the passport screen refreshes on resume. When
 * nobody is signed in it shows the offline name and hides the logout button.
 */
package com.example.androidemptyproject.ui.mine

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import com.example.androidemptyproject.R
import com.example.androidemptyproject.util.SystemBars
import com.example.androidemptyproject.util.UserPrefs

/** 账号设置 */
class MineSettingsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SystemBars.enableEdgeToEdge(this)
        setContentView(R.layout.activity_mine_settings)
        SystemBars.applySystemBarInsets(findViewById(R.id.header_bar), top = true, horizontal = true)
        findViewById<View>(R.id.btn_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_toolbar_title).setText(R.string.settings_title)

        val logged = UserPrefs.isLoggedIn
        findViewById<TextView>(R.id.tv_nickname).text =
            if (logged) UserPrefs.getNickname() else getString(R.string.passport_offline_name)
        findViewById<TextView>(R.id.tv_phone).text = UserPrefs.maskPhone(UserPrefs.getUserPhone())
        findViewById<View>(R.id.btn_logout).apply {
            isVisible = logged
            setOnClickListener { confirmLogout() }
        }
    }

    private fun confirmLogout() {
        AlertDialog.Builder(this)
            .setMessage(R.string.settings_logout_confirm)
            .setNegativeButton(android.R.string.cancel, null)
            .setPositiveButton(R.string.settings_logout) { _, _ ->
                UserPrefs.clear()
                finish()
            }
            .show()
    }
}
