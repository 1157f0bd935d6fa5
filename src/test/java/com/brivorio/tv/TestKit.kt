package com.brivorio.tv

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.json.JSONObject
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.ServerSocket
import java.net.URL

/** The stub panel (stubs/panel.py) on a free port, serving a copy of stubs/panel.json that tests may edit. */
object Panel {
    private val file = File.createTempFile("panel", ".json").apply { deleteOnExit() }
    val url: String by lazy {
        reset()
        val port = ServerSocket(0).use { it.localPort }
        val p = ProcessBuilder("python3", "stubs/panel.py", "$port", file.path).redirectErrorStream(true).start()
        Runtime.getRuntime().addShutdownHook(Thread { p.destroy() })
        val u = "http://127.0.0.1:$port"
        val until = System.currentTimeMillis() + 10000
        while (runCatching { URL("$u/update.json").readText() }.isFailure) {
            if (System.currentTimeMillis() > until) fail("the stub panel did not start")
            Thread.sleep(100)
        }
        u
    }

    fun reset() = File("stubs/panel.json").copyTo(file, overwrite = true)

    fun edit(change: (JSONObject) -> Unit) {
        val j = JSONObject(file.readText()); change(j); file.writeText(j.toString())
    }

    /** Points the app at the stub and starts MainActivity. */
    fun launch(): MainActivity {
        System.setProperty("brivorio.server", url)
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }
}

/** Runs the main looper until ok holds, or fails after ten seconds. */
fun waitFor(what: String, ok: () -> Boolean) {
    val until = System.currentTimeMillis() + 10000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (ok()) return
        if (System.currentTimeMillis() > until) fail("timed out waiting for $what")
        Thread.sleep(20)
    }
}

fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

/** The texts on screen, in window order. */
fun Activity.texts(): List<String> =
    views(window.decorView).filter { it.isShown && it is TextView && it.text.isNotEmpty() }.map { (it as TextView).text.toString() }

fun Activity.has(s: String) = texts().any { it.contains(s) }

/** The shown text that is s (else the first that holds s), or its nearest clickable parent. */
fun Activity.find(s: String): View {
    waitFor("\"$s\" on screen") { has(s) }
    val shown = views(window.decorView).filter { it.isShown && it is TextView }.map { it as TextView }
    val t = shown.firstOrNull { it.text.toString() == s } ?: shown.first { it.text.contains(s) }
    var v: View = t
    while (!v.isClickable && v.parent is View) v = v.parent as View
    return if (v.isClickable) v else t
}

fun Activity.click(s: String) { find(s).performClick(); shadowOf(Looper.getMainLooper()).idle() }
