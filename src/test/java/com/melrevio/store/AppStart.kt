package com.melrevio.store

import android.graphics.Bitmap
import android.graphics.Canvas
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The start (README): the app in Robolectric with the stand-in back end, started from its launcher
 * as a user starts it; writes target/start/screen.png and prints the visible texts. Not a test:
 * run it with `mvn -B test -Dtest=AppStart`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppStart {
    @Test
    fun start() {
        var screen = AppHost.launch()
        while (screen.isFinishing) screen = AppHost.next() ?: break
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        val root = screen.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val out = File("target/start/screen.png").apply { parentFile!!.mkdirs() }
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen: ${screen.javaClass.simpleName} (${out.absolutePath})")
        AppHost.texts(root).forEach { println("  $it") }
        println("Stand-in back end: ${AppHost.server.baseUrl} (login ${AppHost.EMAIL} / ${AppHost.PASSWORD})")
    }
}
