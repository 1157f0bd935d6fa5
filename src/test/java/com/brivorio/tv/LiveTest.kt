/*
 * Robolectric tests of live TV browsing: folders with counts, playing and zapping channels,
 * long-press favorites, and itemsFor filtering by key, radio and carib flags. The file also
 * defines signedIn, the shared helper that launches the activity, signs in and waits for home.
 */
package com.brivorio.tv

import android.view.KeyEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Launches a fresh activity, signs in with the demo account by default, and returns it only once
 * Live TV is shown.
 */
fun signedIn(user: String = "demo", pass: String = "demo123"): MainActivity = Panel.launch().apply {
    signIn(user, pass)
    waitFor("home") { has("Live TV") }
}

@RunWith(RobolectricTestRunner::class)
class LiveTest {
    @Before fun stub() { Panel.reset() }

    /**
     * Stream id of the current live item, or null when there is none.
     */
    private fun MainActivity.playing() = curLive?.s("stream_id")

    /**
     * Sends a key-down event with no matching key-up.
     */
    private fun MainActivity.key(code: Int) = dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code))

    @Test
    fun foldersListTheTvCategoriesWithCounts() {
        val a = signedIn()
        a.click("Live TV")
        waitFor("the folders") { a.has("📁  News") }
        assertTrue(a.texts().containsAll(listOf("★  Favorites", "↺  Recently watched", "☰  All channels", "📁  Sports", "📁  Music Live")))
        // Radio, adult, own-playlist and empty categories must not appear as TV folders.
        for (gone in listOf("Radio Hits", "Adult", "Island Mix", "Empty")) assertFalse(gone, a.has(gone))
        assertTrue(a.has("7 channels in 3 folders"))
        a.onBackPressed()
        a.click("My playlists")
        waitFor("the own playlists") { a.has("🌴  Island Mix") }
        assertFalse(a.has("📁  News"))
    }

    @Test
    fun okPlaysTheChannelThenGoesFullScreenWhereChannelKeysZap() {
        val a = signedIn()
        a.click("Live TV")
        a.click("📁  News")
        waitFor("what is on now") { a.has("Morning Headlines") }
        assertTrue(a.has("2 channels"))
        a.click("1  World News HD")
        waitFor("playback") { a.player.isPlaying }
        // The default stream format is ts, so the URL ends in /101.ts.
        assertEquals("${Panel.url}/live/demo/demo123/101.ts", a.player.currentMediaItem!!.localConfiguration!!.uri.toString())
        assertEquals("101", a.store.recent[0])
        assertTrue(a.find("1  World News HD").isSelected)
        // Matches a time such as 6:00 AM, four spaces, the programme title and a newline.
        assertTrue("programme lines", a.texts().any { Regex("""\d:\d\d [AP]M {4}Morning Headlines\n""").containsMatchIn(it) })

        // A second click on the playing channel goes full screen, where channel up and down zap
        // 101 → 102 → 101.
        a.click("1  World News HD")
        a.key(KeyEvent.KEYCODE_CHANNEL_UP)
        assertEquals("102", a.playing())
        a.key(KeyEvent.KEYCODE_CHANNEL_DOWN)
        assertEquals("101", a.playing())
        a.onBackPressed()
        // After Back leaves full screen, channel keys no longer change the channel.
        a.key(KeyEvent.KEYCODE_CHANNEL_UP)
        assertEquals("left full screen", "101", a.playing())
        a.onBackPressed()
        // The second Back leaves the folder, and no live item is current after that.
        waitFor("the folders") { a.has("↺  Recently watched") && !a.has("World News HD") }
        assertEquals(null, a.playing())
    }

    @Test
    fun holdingOkTogglesAFavorite() {
        val a = signedIn()
        a.click("Favorites")
        waitFor("the empty favorites") { a.has("No favorites yet. Hold OK on a channel to save it here.") }
        a.onBackPressed()
        a.click("Live TV")
        a.click("📁  Sports")
        a.find("3  Sport One").performLongClick()
        waitFor("the star") { a.has("3  Sport One  ★") }
        // A new Store built from the activity sees the saved favorite.
        assertEquals(setOf("103"), Store(a).favs)
        a.onBackPressed()
        a.onBackPressed()
        a.click("Favorites")
        waitFor("the favorite listed") { a.has("Sport One  ★") }
        a.find("Sport One  ★").performLongClick()
        waitFor("the star gone") { !a.has("★") }
        assertTrue(Store(a).favs.isEmpty())
    }

    @Test
    fun itemsForKeysAndFilters() {
        val a = signedIn()
        waitFor("live data") { a.data[Mode.LIVE] != null }
        val ids = { key: String, radio: Boolean?, carib: Boolean -> a.itemsFor(Mode.LIVE, key, radio, carib).map { it.s("stream_id") } }
        // TV channels come in id order. Radio ids 201 and 202 appear only with radio=true, and
        // carib=true keeps only 401.
        assertEquals(listOf("101", "102", "103", "104", "401", "501", "502"), ids("all", false, false))
        assertEquals(listOf("201", "202"), ids("all", true, false))
        assertEquals(listOf("401"), ids("all", false, true))
        // Asking for category 4 directly, with radio null, still yields nothing.
        assertEquals("adult channels are hidden from every key", emptyList<String>(), ids("4", null, false))
        a.store.addRecent("103"); a.store.addRecent("201"); a.store.addRecent("101")
        // Recent is newest first: adding 103, 201, 101 gives 101 then 103, and radio=false drops
        // 201.
        assertEquals(listOf("101", "103"), ids("recent", false, false))
        a.store.favs += listOf("104", "102")
        // Favorites come out in id order: adding 104 and 102 gives 102, 104.
        assertEquals(listOf("102", "104"), ids("fav", null, false))
        assertEquals(setOf("3"), a.radioCats())
        assertEquals(setOf("4"), a.hidden(Mode.LIVE))
    }
}
