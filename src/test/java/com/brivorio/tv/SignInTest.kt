/*
 * Checks the login screen against the stub panel: refused logins, a sign-in kept across starts,
 * and back navigation. signInAs fills the first two EditTexts and clicks Sign in. error waits for
 * a message and hands back its TextView so its colour can be asserted. Panel.launch starts a new
 * MainActivity each time, so later launches show whether the saved user is picked up at start.
 */
package com.brivorio.tv

import android.widget.EditText
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SignInTest {
    @Before fun stub() { Panel.reset() }

    private fun MainActivity.signInAs(user: String, pass: String) {
        // Relies on the username box preceding the password box, since views walks the tree
        // depth-first in child order.
        val boxes = views(window.decorView).filterIsInstance<EditText>()
        boxes[0].setText(user); boxes[1].setText(pass)
        click("Sign in")
    }

    private fun MainActivity.error(s: String): TextView {
        waitFor("the message $s") { has(s) }
        // Unlike has, this lookup ignores isShown, so it returns the first TextView in tree order
        // whose text holds s.
        return views(window.decorView).filterIsInstance<TextView>().first { it.text.contains(s) }
    }

    @Test
    fun refusedLoginsShowTheApiMessageInRed() {
        val a = Panel.launch()
        a.signInAs("", "")
        // Empty fields get the same message as a wrong password, and the text must use exactly
        // this ARGB colour.
        assertEquals(0xFFE24B4A.toInt(), a.error("That username or password isn't right").currentTextColor)
        a.signInAs("demo", "wrong")
        a.error("That username or password isn't right")
        a.signInAs("paused", "paused123")
        assertEquals(0xFFE24B4A.toInt(), a.error("Your account is paused").currentTextColor)
        // No refused attempt, including a paused account, may leave a user stored.
        assertEquals("", a.store.user)
    }

    @Test
    fun goodLoginOpensHomeAndIsKeptForTheNextStart() {
        val a = Panel.launch()
        a.signInAs("demo", "demo123")
        waitFor("home") { a.has("Account") }
        for (tile in listOf("Live TV", "Radio", "My playlists", "Movies", "Series", "Favorites", "Search")) assertTrue(tile, a.has(tile))
        assertEquals("demo", a.store.user)
        // The plan banner may arrive after the home tiles, hence a separate wait.
        waitFor("the plan banner") { a.has("Plan ends") }

        // A second activity must open on home without the login screen, using the user stored
        // above.
        val again = Panel.launch()
        assertFalse(again.has("Sign in with the username"))
        waitFor("home without the login screen") { again.has("Live TV") }

        // Changing the password on the panel makes the stored sign-in fail at the next start,
        // which must show the error and fall back to the login screen.
        Panel.edit { it.getJSONObject("accounts").getJSONObject("demo").put("password", "changed") }
        val refused = Panel.launch()
        assertEquals(0xFFE24B4A.toInt(), refused.error("That username or password isn't right").currentTextColor)
        assertTrue("a quiet failure goes back to the login screen", refused.has("Sign in with the username"))
    }

    @Test
    fun backReturnsToThePreviousScreen() {
        val a = Panel.launch()
        a.signIn("demo", "demo123")
        a.click("Live TV")
        waitFor("the live folders") { a.has("All channels") }
        a.click("All channels")
        waitFor("the channel list") { a.has("World News HD") }
        a.onBackPressed()
        // Both halves are needed: the folders are back and the channel list is gone.
        waitFor("the folders again") { a.has("All channels") && !a.has("World News HD") }
        a.onBackPressed()
        waitFor("home again") { a.has("My playlists") }
    }
}
