/*
 * Keeps photos the user picks or takes: copies the content behind a uri into the app's own files
 * directory, so the image stays readable after the picker's permission or the camera's cache file
 * is gone.
 */
package com.example.androidemptyproject.util

import android.content.Context
import android.net.Uri
import java.io.File

object PlantImageStorage {
    /** Returns the absolute path of the copy, or null (leaving no file) when the uri cannot be read. */
    fun persistImage(context: Context, uri: Uri): String? {
        val dir = File(context.filesDir, "plant_images").apply { mkdirs() }
        val file = File(dir, "img_${System.currentTimeMillis()}.jpg")
        return try {
            val input = context.contentResolver.openInputStream(uri) ?: return null
            input.use { src -> file.outputStream().use { dst -> src.copyTo(dst) } }
            file.absolutePath
        } catch (e: Exception) {
            file.delete()
            null
        }
    }
}
