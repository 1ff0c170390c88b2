/*
 * Runs MainActivity under Robolectric with native graphics on a 411 by 891 dp screen for a set
 * number of seconds. It then prints the visible texts and writes the drawn window as a PNG.
 */
package io.velvitra.mobileapp

import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start command, not a test: runs MainActivity under Robolectric (its host), lets its
 * timers and requests run for a while (requests go where -Dapi.base points, e.g. the stand-in
 * server), then prints the texts the screen shows and writes a PNG of the window.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class AppStart {

    @Test
    fun start() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // start.seconds defaults to 20. Each second is two passes of a real 500 ms sleep, which
        // lets network threads answer, and a 500 ms advance of the main looper, which fires posted
        // timers.
        val seconds = (System.getProperty("start.seconds") ?: "20").toInt()
        repeat(seconds * 2) {
            Thread.sleep(500)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        }
        val root = controller.get().window.decorView
        println("=== screen (${root.width}x${root.height}) ===")
        printTexts(root)
        // coerceAtLeast(1) keeps createBitmap from getting a zero size if the window was never
        // laid out.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(android.graphics.Canvas(bitmap))
        // start.png overrides the output path; the file is opened directly, so its directory must
        // already exist.
        val png = File(System.getProperty("start.png") ?: "target/screen.png")
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("=== window written to ${png.absolutePath} ===")
    }

    private fun printTexts(view: View) {
        // Hidden views and everything inside them are skipped, so only what the screen shows is
        // printed.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) println(view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
