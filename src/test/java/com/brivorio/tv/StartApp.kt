package com.brivorio.tv

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The app's start here (see README): launches MainActivity under Robolectric against the server that
 * -Dbrivorio.server names, signs in when -Dstart.user and -Dstart.pass are given, then prints the
 * texts on screen and writes the window to target/start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val user = System.getProperty("start.user")
        if (!user.isNullOrEmpty()) a.signIn(user, System.getProperty("start.pass") ?: "", onErr = { println("sign in failed: $it") })
        val until = System.currentTimeMillis() + 5000
        while (System.currentTimeMillis() < until) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50) }
        println("── on screen ──")
        a.texts().forEach { println(it) }
        val root = a.window.decorView
        val bmp = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bmp))
        File("target/start.png").outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("window written to target/start.png")
    }
}
