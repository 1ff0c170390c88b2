/*
 * Shared helpers for the Robolectric tests: waiting on the main looper, forcing layout so that
 * lists bind their rows, finding shown text, and pointing the app at a MockWebServer through the
 * api.base property.
 */
package io.velvitra.mobileapp

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import okhttp3.mockwebserver.MockWebServer
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until [condition] holds, letting the servers answer on their threads. */
fun idleUntil(condition: () -> Boolean) {
    // 200 passes with a 50 ms sleep give the 10 s in the error. The condition is checked after
    // each idle, so a condition that is already true returns after one pass.
    repeat(200) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        Thread.sleep(50)
    }
    throw AssertionError("condition not met in 10 s")
}

/** Measures and lays out [view] at 1080 x [height] px, so a list binds its rows. */
fun layOut(view: View, height: Int = 1920) {
    // EXACTLY specs fix the size whatever the layout params say, so a larger height, such as 4000,
    // binds more rows.
    view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
    view.layout(0, 0, 1080, height)
}

/** Whether [view] or a view inside it shows [text]. */
fun showsText(view: View, text: String): Boolean =
    (view is TextView && view.text.toString() == text) ||
        (view is ViewGroup && (0 until view.childCount).any { showsText(view.getChildAt(it), text) })

/** Starts the server and sends the app's requests to it (AssetApi reads api.base). */
fun MockWebServer.serveApp() {
    start()
    // url("/") ends in a slash, which is trimmed so that paths appended to api.base do not start
    // with a double slash.
    System.setProperty("api.base", url("/").toString().trimEnd('/'))
}

/** Stops the server; requests go to the code's own URLs again. */
fun MockWebServer.stopServing() {
    shutdown()
    System.clearProperty("api.base")
}
