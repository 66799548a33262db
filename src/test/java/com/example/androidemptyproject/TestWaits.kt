package com.example.androidemptyproject

import android.os.Looper
import java.time.Duration
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf

/**
 * Lets Room's background threads, network answers and the main looper run until the condition
 * holds; a condition that throws, as when the views it reads are not there yet, counts as not yet.
 */
fun waitUntil(what: String, cond: () -> Boolean) {
    repeat(250) {
        if (runCatching(cond).getOrDefault(false)) return
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        Thread.sleep(20)
    }
    fail("timed out waiting for $what")
}

/** Idles the main looper about 1.5 s, long enough for an answer or image already on its way to reach the screen. */
fun settle() = repeat(75) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
    Thread.sleep(20)
}
