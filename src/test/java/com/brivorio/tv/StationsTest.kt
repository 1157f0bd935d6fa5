/*
 * Covers radio stations and YouTube stations. The radio test plays a station and checks its
 * preview panel. It then edits the panel's now_playing data and advances the looper clock, so the
 * app shows the new song. Clicking the station again opens full screen, and back returns to the
 * preview. The YouTube test captures the intent the app starts, builds YtActivity from it, and
 * checks its WebView and back key.
 */
package com.brivorio.tv

import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import android.webkit.WebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StationsTest {
    @Before fun stub() { Panel.reset() }

    @Test
    fun radioPlaysWithItsPanelAndFollowsTheSong() {
        val a = signedIn()
        a.click("Radio")
        waitFor("the radio folders") { a.has("📻  Radio Hits") }
        assertTrue(a.has("↺  Recently played"))
        // The radio folders must not include the live TV category "News".
        assertFalse(a.has("News"))
        a.click("📻  Radio Hits")
        a.click("20  Hits FM")
        waitFor("the station playing") { a.player.isPlaying }
        // The !! makes the test fail if the radio panel was never created.
        assertTrue(a.radioPrev!!.isShown)
        waitFor("the song") { a.has("Nova – Summer Lights") }
        assertTrue(a.has("📻 Hits FM Live Now"))

        // Changes the song the stub reports for this station while it keeps playing.
        Panel.edit { it.getJSONObject("now_playing").put("201", "Nova – Night Drive") }
        // idleFor moves the looper's clock 15 s ahead and runs every delayed task due in that
        // span, so a timed refresh can fetch the edited data.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15))
        waitFor("the next song") { a.has("Nova – Night Drive") }

        // Clicking the station that is already playing must switch to full screen rather than
        // restart it.
        a.click("20  Hits FM")
        assertTrue("full screen radio", a.radioFs.isShown)
        a.onBackPressed()
        assertFalse(a.radioFs.isShown)
        assertTrue(a.radioPrev!!.isShown)
    }

    @Test
    fun youTubeStationsShowTheirStateAndOpenInYtActivity() {
        val a = signedIn()
        a.click("Live TV")
        a.click("📁  Music Live")
        waitFor("the stations") { a.has("50  Concert Stage   🔴 LIVE") }
        assertTrue(a.has("Live from the main stage"))
        assertTrue(a.has("51  Studio Sessions   · OFF AIR"))
        assertTrue(a.has("Back Friday at 8 pm"))
        a.click("50  Concert Stage   🔴 LIVE")
        // nextStartedActivity pops the intent the activity asked to start; Robolectric does not
        // launch it.
        val started = shadowOf(a).nextStartedActivity
        assertEquals(YtActivity::class.java.name, started.component!!.className)
        val url = "https://www.youtube.com/embed/live_stream?channel=concertstage"
        assertEquals(url, started.getStringExtra("url"))

        // Building YtActivity from a copy of that intent gives it the same url extra.
        val yt = Robolectric.buildActivity(YtActivity::class.java, Intent(started)).setup().get()
        val web = views(yt.window.decorView).filterIsInstance<WebView>().single()
        assertEquals(url, shadowOf(web).lastLoadedUrl)
        // Sends the back key straight to onKeyDown, which must finish the activity.
        yt.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertTrue(yt.isFinishing)
    }
}
