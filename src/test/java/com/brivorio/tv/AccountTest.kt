/*
 * Robolectric tests of the account screen: settings, clearing history, signing out, making an
 * adult PIN and unlocking adult folders. Panel is reset before each test, and each test signs in
 * through signedIn. The tests drive the UI by its visible text and answer dialogs through
 * ShadowAlertDialog. The PIN unlock test also launches a second activity to show that the unlock
 * does not carry over.
 */
package com.brivorio.tv

import android.app.AlertDialog
import android.content.DialogInterface
import android.widget.EditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AccountTest {
    @Before fun stub() { Panel.reset() }

    /**
     * Answers the newest dialog. If text is given, it types it into the dialog's only EditText;
     * single throws if there are zero or several. It then clicks the button and waits until the
     * dialog is gone, so the next lookup finds a new dialog.
     */
    private fun answer(button: Int, typed: String? = null) {
        val d = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        typed?.let { views(d.window!!.decorView).filterIsInstance<EditText>().single().setText(it) }
        d.getButton(button).performClick()
        waitFor("the dialog to close") { !d.isShowing }
    }

    /**
     * Each entry answers one dialog with OK, in order.
     */
    private fun pin(vararg typed: String) = typed.forEach { answer(DialogInterface.BUTTON_POSITIVE, it) }

    @Test
    fun accountSettings() {
        val a = signedIn()
        a.click("Account")
        assertTrue(a.has("Signed in as demo"))
        assertTrue(a.has("Plan ends 18 May 2033"))
        // Tapping the format row switches ts to m3u8, so the next played URL must end in .m3u8.
        a.click("Stream format: ts")
        assertEquals("m3u8", a.store.format)
        a.onBackPressed()
        a.click("Live TV"); a.click("📁  News"); a.click("1  World News HD")
        assertTrue(a.player.currentMediaItem!!.localConfiguration!!.uri.toString().endsWith("/live/demo/demo123/101.m3u8"))
        repeat(3) { a.onBackPressed() }

        a.click("Account")
        a.click("🗑  Clear history")
        // Cancelling keeps the history, which holds only channel 101, played just above.
        answer(DialogInterface.BUTTON_NEGATIVE)
        assertEquals(listOf("101"), a.store.recent)
        a.click("🗑  Clear history")
        answer(DialogInterface.BUTTON_POSITIVE)
        assertTrue(a.store.recent.isEmpty() && a.store.resume.length() == 0)

        a.click("⏻  Sign out")
        waitFor("the login screen") { a.has("Sign in with the username") }
        assertEquals("", a.store.user)
    }

    @Test
    fun makingAPinNeedsTheSameEntryTwice() {
        val a = signedIn()
        a.click("Account")
        a.click("🔑  Make an adult PIN")
        // A mismatched second entry leaves no PIN and shows a toast.
        pin("1234", "9999")
        assertEquals("The two PINs didn't match. Try again.", ShadowToast.getTextOfLatestToast())
        assertEquals("", a.store.pin)
        a.click("🔑  Make an adult PIN")
        pin("1234", "1234")
        // Only the hash of the PIN is stored.
        assertEquals(Store.hash("1234"), a.store.pin)
        assertTrue(a.has("🔑  Change adult PIN"))
    }

    @Test
    fun xxxOpensWithTheRightPinForThisRunOnly() {
        val a = signedIn()
        a.store.pin = Store.hash("1234")
        // Waits until every Mode has data before reading the hidden sets.
        waitFor("all data") { Mode.values().all { a.data[it] != null } }
        // With a PIN set, movie categories 12 and 13 are hidden, so their folders are missing from
        // the list and from the count.
        assertEquals(setOf("12", "13"), a.hidden(Mode.MOVIES))
        a.click("Movies")
        waitFor("the movie folders") { a.has("📁  Action") }
        assertFalse(a.has("Adult Movies") || a.has("Late Night"))
        assertTrue(a.has("3 movies in 2 folders"))
        a.onBackPressed()

        a.click("Account")
        a.click("🔒  XXX")
        // A wrong PIN keeps XXX locked and live category 4 hidden.
        pin("0000")
        assertTrue(a.has("🔒  XXX"))
        assertEquals(setOf("4"), a.hidden(Mode.LIVE))
        a.click("🔒  XXX")
        pin("1234")
        assertEquals("🔞 XXX is open until you close the app.", ShadowToast.getTextOfLatestToast())
        waitFor("the XXX folders") { a.has("📺  XXX Live  ·  Adult Live") }
        assertTrue(a.has("🎬  XXX-VOD  ·  Movies"))
        assertTrue(a.has("🎬  XXX-VOD  ·  Late Night"))
        assertTrue(a.has("🎞  XXX Series  ·  Series"))
        a.click("📺  XXX Live  ·  Adult Live")
        waitFor("the adult channel") { a.has("30  Night Club") }

        // A fresh launch must hide category 4 again, so the unlock lasts only for that activity.
        val next = Panel.launch()
        waitFor("home") { next.data[Mode.LIVE] != null }
        assertEquals("closed again at the next start", setOf("4"), next.hidden(Mode.LIVE))
    }
}
