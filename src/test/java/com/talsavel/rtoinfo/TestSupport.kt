package com.talsavel.rtoinfo

import android.os.Looper
import org.robolectric.Shadows.shadowOf

/**
 * Lets background work (AsyncTask, Volley) run and delivers what it posts to the main looper,
 * until condition holds.
 */
fun waitUntil(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "Timed out waiting" }
        Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idle()
    }
}
