/*
 * Exercises search end to end against the stub panel, then checks the matcher on its own. The
 * first test types queries into the one EditText on the search screen and waits for matching
 * channels, movies and shows. It opens each hit and checks the player or screen it leads to. The
 * second test calls SearchMatch directly on hand-built JSON items.
 */
package com.brivorio.tv

import android.widget.EditText
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SearchTest {
    @Before fun stub() { Panel.reset() }

    @Test
    fun searchListsChannelsMoviesAndShowsAndOpensThem() {
        val a = signedIn()
        a.click("Search")
        // Looked up afresh on each use, because opening a result and pressing back may rebuild the
        // views; single() fails if the screen ever holds zero or several EditTexts.
        val box = { views(a.window.decorView).filterIsInstance<EditText>().single() }
        box().setText("SPORT")
        waitFor("the channel") { a.has("Sport One") }
        assertTrue(a.has("Channel"))
        a.click("Sport One")
        // A channel hit plays inside a list titled after the query, and the playing stream must
        // carry stream_id 103.
        waitFor("the matches as a channel list") { a.has("Search: SPORT") && a.curLive?.s("stream_id") == "103" }
        a.onBackPressed()

        box().setText("night")
        waitFor("the movie") { a.has("Night Chase") }
        // "Night Club" also contains the query, so only its hidden category keeps it out.
        assertFalse("hidden while XXX is closed", a.has("Night Club"))
        a.click("Night Chase")
        assertEquals("${Panel.url}/movie/demo/demo123/1002.mkv", a.player.currentMediaItem!!.localConfiguration!!.uri.toString())
        a.onBackPressed()

        box().setText("harbor")
        a.click("Harbor Lights")
        waitFor("the show screen") { a.has("▶  Arrival") }
        a.onBackPressed()

        box().setText("zzz")
        waitFor("no match") { a.has("Nothing matches “zzz”.") }
        // An empty query must clear the list rather than show the no-match text.
        box().setText("")
        waitFor("an empty list") { !a.has("Nothing matches") && !a.has("Channel") }
    }

    @Test
    fun searchMatchLowercasesNamesAndSkipsHiddenCategories() {
        val m = SearchMatch("night", setOf("4"))
        // The name is compared lowercased, so "NIGHT Chase" matches "night".
        assertTrue(m(JSONObject().put("name", "NIGHT Chase").put("category_id", "10")))
        // Category 4 is in the hidden set, so the name match is overridden.
        assertFalse(m(JSONObject().put("name", "Night Club").put("category_id", "4")))
        assertFalse(m(JSONObject().put("name", "Day Chase").put("category_id", "10")))
    }
}
