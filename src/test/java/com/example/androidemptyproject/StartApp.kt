/*
 * The start command (mvn -q test -Dtest=StartApp): starts the handbook server's replacement from
 * stubs/, launches MainActivity under Robolectric through the real manifest and App, prints the
 * texts the screen shows and saves a PNG of it to target/start-screen.png.
 */
package com.example.androidemptyproject

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.example.androidemptyproject.ui.main.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Native graphics mode makes root.draw paint real pixels into the bitmap. The qualifiers fix the
 * screen at 411×891 dp at xxhdpi, so every run draws at the same size.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class StartApp {

    @Test
    fun start() {
        // The stub server starts first because its port is only known once it is bound. That port
        // then goes into the base URL property that NetworkManager is initialised with.
        val server = stubs.HandbookServer.start()
        System.setProperty("handbook.baseUrl", "http://127.0.0.1:${server.address.port}/api/")
        // NetworkManager is reset before init is given the stub's URL, and both happen before the
        // activity is built.
        com.example.androidemptyproject.net.http.NetworkManager.resetForTest()
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        com.example.androidemptyproject.net.http.NetworkManager.init(app, System.getProperty("handbook.baseUrl")!!)
        try {
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            // Twenty rounds of idling the main looper with a 100 ms sleep give about 2 s for
            // background work and stub answers to post their results before the texts are read.
            repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(100) }
            val root = activity.window.decorView
            println("---- screen texts ----")
            printTexts(root)
            // The bitmap takes the decor view's laid-out size, and drawing happens after the idle
            // rounds, so the PNG shows the settled screen.
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            val out = File("target/start-screen.png")
            out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("---- screenshot: ${out.absolutePath} ----")
        } finally {
            // Runs in finally, so the server is stopped even when launching, drawing or writing
            // the PNG throws.
            server.stop(0)
        }
    }

    /**
     * Walks the tree depth-first in child order. A view that is not shown ends the walk for its
     * whole subtree, and blank texts are not printed.
     */
    private fun printTexts(v: View) {
        if (!v.isShown) return
        if (v is TextView && v.text.isNotBlank()) println(v.text)
        if (v is ViewGroup) for (i in 0 until v.childCount) printTexts(v.getChildAt(i))
    }
}
