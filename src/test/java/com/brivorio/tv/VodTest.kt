/*
 * Covers movie and series playback, the Continue watching row, and Store rules. played moves the
 * looper clock half a second per poll, so the player advances in test time rather than wall time.
 * playFor builds on played: it waits until playback starts, then plays the given seconds past the
 * current position. The movie test uses Instrumentation stop and start to check that resume points
 * are saved and that progress bars follow them. The series test lets episodes end to check
 * next-episode order. storeRules checks the Store class directly: the cap on resume entries, the
 * latest episode per show, and episode sort order.
 */
package com.brivorio.tv

import android.app.Instrumentation
import android.os.Looper
import android.view.View
import androidx.media3.common.Player
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class VodTest {
    @Before fun stub() { Panel.reset() }

    /**
     * Gives the string "null" when no media item is set, because toString on a null receiver
     * returns that text.
     */
    private fun MainActivity.uri() = player.currentMediaItem?.localConfiguration?.uri.toString()

    /** Lets the clock run, half a second at a time, until ok holds. */
    private fun played(what: String, ok: () -> Boolean) =
        waitFor(what) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); ok() }

    private fun MainActivity.playFor(seconds: Long) {
        waitFor("playback") { player.isPlaying }
        // Counted from the current position, so time spent before playback started doesn't count.
        val until = player.currentPosition + seconds * 1000
        played("$seconds s of playback") { player.currentPosition >= until }
    }

    @Test
    fun aMovieResumesWhereItWasLeft() {
        val a = signedIn()
        a.click("Movies")
        a.click("📁  Action")
        waitFor("the posters") { a.has("2 movies") }
        a.click("Fast Road")
        assertEquals("${Panel.url}/movie/demo/demo123/1001.mp4", a.uri())
        a.playFor(60)
        // Drives onStop directly: playback must pause and a resume point of at least 60 s must be
        // saved.
        Instrumentation().callActivityOnStop(a)
        assertTrue(!a.player.playWhenReady && a.store.resumeFor("movie", "1001")!!.optLong("pos") >= 60000)
        // onStart must set playWhenReady again.
        Instrumentation().callActivityOnStart(a)
        assertTrue(a.player.playWhenReady)
        a.onBackPressed()
        val saved = a.store.resumeFor("movie", "1001")!!
        assertTrue(saved.optLong("pos") >= 60000)
        assertEquals(a.player.duration, saved.optLong("dur"))
        val bar = views(a.find("Fast Road")).filterIsInstance<Bar>().single()
        // Progress is in thousandths of the saved duration with integer division, for example pos
        // 60000 and dur 120000 give 60000*1000/120000 = 500.
        waitFor("the progress bar") { bar.isShown && bar.progress == (saved.optLong("pos") * 1000 / saved.optLong("dur")).toInt() }

        a.click("Fast Road")
        // Reopening the movie must seek to at least the saved position.
        waitFor("resumed") { a.player.currentPosition >= saved.optLong("pos") }
        a.onBackPressed()
        // Two more backs leave the folder and the category list and reach home.
        a.onBackPressed(); a.onBackPressed()
        waitFor("Continue watching") { a.has("Continue watching") }
        val t = a.texts().dropWhile { it != "Continue watching" }
        // The first card after the header must carry the texts FR, Fast Road and Movie, in that
        // order.
        assertEquals("heads the row", listOf("FR", "Fast Road", "Movie"), t.subList(1, 4))
    }

    @Test
    fun theShowScreenListsSeasonsAndEpisodesAndPlaysTheNextEpisode() {
        val a = signedIn()
        a.click("Series")
        a.click("📁  Drama")
        a.click("Harbor Lights")
        waitFor("the episodes") { a.has("▶  The Storm") }
        assertTrue(a.has("A port town and its secrets, told over two seasons."))
        assertTrue(a.has("2 seasons  ·  3 episodes  ·  2021  ·  Drama"))
        val t = a.texts()
        // Compares positions in window order, so seasons must be listed in ascending order.
        assertTrue(t.indexOf("Season 1") < t.indexOf("Season 2"))
        assertTrue(a.has("▶  Arrival"))
        assertTrue(a.has("▶  Play episode 1"))

        a.click("▶  The Storm")
        assertEquals("${Panel.url}/series/demo/demo123/3012.mkv", a.uri())
        a.playFor(10)
        // Seeks close to the end so that the episode finishes within a few polled half-seconds.
        a.player.seekTo(299000)
        // When 3012 ends, playback must move on to 3021, the first episode of the next season.
        played("the next season's first episode") { a.uri().endsWith("/series/demo/demo123/3021.mp4") }
        a.playFor(1)
        a.player.seekTo(299000)
        // When the last episode ends, the player goes idle instead of wrapping round, and the show
        // screen offers to continue at S2 · E1.
        played("playback to stop after the last episode") { a.player.playbackState == Player.STATE_IDLE }
        waitFor("the show screen again") { a.has("▶  Continue  S2 · E1") }
    }

    @Test
    fun emptyAndFailedShows() {
        val a = signedIn()
        a.click("Series")
        a.click("📁  Drama")
        a.click("New Frontier")
        // A show with no episodes gets its own message, not the failure text.
        waitFor("no episodes") { a.has("No episodes yet for this show.") }
        a.onBackPressed()
        // Switched after the show list has loaded, so only the episode fetch fails.
        System.setProperty("brivorio.server", "http://127.0.0.1:9")
        a.click("Harbor Lights")
        waitFor("the failure") { a.has("Couldn't load the episodes. Go back and try again.") }
    }

    @Test
    fun aLiveCardOpensRecentlyWatchedPlayingIt() {
        val a = signedIn()
        a.click("Live TV"); a.click("📁  Sports"); a.click("4  Goal TV")
        // Three backs go from the playing channel, through its list and the folders, to home.
        repeat(3) { a.onBackPressed() }
        a.click("Radio"); a.click("📻  Radio Hits"); a.click("21  Jazz Radio")
        repeat(3) { a.onBackPressed() }
        waitFor("Continue watching") { a.has("Continue watching") }
        val t = a.texts()
        // Jazz Radio was played last, so its card must come first.
        assertTrue("most recent first", t.indexOf("Jazz Radio") < t.indexOf("Goal TV"))
        a.click("Goal TV")
        waitFor("Recently watched playing it") { a.has("Recently watched") && a.curLive?.s("stream_id") == "104" }
        // The list opened from the card must hold one channel.
        assertTrue(a.has("1 channels"))
    }

    @Test
    fun storeRules() {
        // Built on the Robolectric application, with no activity involved.
        val s = Store(RuntimeEnvironment.getApplication())
        // Writes 301 entries. Entry 7 is given at 0, the smallest value, while the others get 1000
        // + i.
        for (i in 1..301) s.saveResume(JSONObject().put("kind", "movie").put("id", "$i").put("at", if (i == 7) 0L else 1000L + i))
        // The cap is 300, and the entry dropped is the one with the oldest at, not the first
        // inserted: entry 7 goes and entry 1 (at 1001) stays.
        assertEquals(300, s.resume.length())
        assertNull("the oldest goes first", s.resumeFor("movie", "7"))
        // Clearing history first leaves only the three series entries below.
        s.clearHistory()
        s.saveResume(JSONObject().put("kind", "series").put("id", "e1").put("series_id", "9").put("at", 5L))
        s.saveResume(JSONObject().put("kind", "series").put("id", "e2").put("series_id", "9").put("at", 9L))
        s.saveResume(JSONObject().put("kind", "series").put("id", "x").put("series_id", "8").put("at", 99L))
        // lastEpisode picks the newest entry for that series_id: e2 (at 9) beats e1 (at 5), and x
        // (at 99) belongs to series 8, so it is ignored.
        assertEquals("e2", s.lastEpisode("9")!!.s("id"))
        // Ids sort by number, so "9" comes before "10", which plain string order would reverse.
        assertEquals(listOf("1", "2", "9", "10"), listOf("10", "9", "2", "1").sortedWith(NextEpisodeOrder()))
    }
}
