/*
 * The Application class the manifest names: sets up the network layer and the prefs objects once
 * per process, before any screen runs. The handbook server's address can be pointed elsewhere
 * (e.g. at the stubs/ replacement on this machine) with the system property handbook.baseUrl.
 */
package com.example.androidemptyproject

import android.app.Application
import com.example.androidemptyproject.net.http.NetworkManager
import com.example.androidemptyproject.util.DewSkipStore
import com.example.androidemptyproject.util.FeaturePrefs
import com.example.androidemptyproject.util.UserPrefs

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        UserPrefs.init(this)
        FeaturePrefs.init(this)
        DewSkipStore.init(this)
        val baseUrl = System.getProperty("handbook.baseUrl")
        if (baseUrl == null) NetworkManager.init(this) else NetworkManager.init(this, baseUrl)
    }
}
