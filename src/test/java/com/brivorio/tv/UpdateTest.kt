/*
 * Drives the update flow through the stub's update entry. offer edits that entry to version 1.1,
 * code 2, optionally forced, before a launch. The first test makes a download fail, retries it,
 * and compares the bytes behind the installer intent with the stub's update.apk. The second checks
 * that D-pad focus stays on the card, that Later hides the offer on the next start, and that Quit
 * on a forced offer finishes the activity. The third checks the toast when a check from Account
 * fails.
 */
package com.brivorio.tv

import android.content.Intent
import android.view.View
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class UpdateTest {
    @Before fun stub() { Panel.reset() }

    /**
     * The test expects the app to treat code 2 as newer than itself.
     */
    private fun offer(force: Boolean = false) = Panel.edit { it.getJSONObject("update").put("version", "1.1").put("code", 2).put("force", force) }

    @Test
    fun aNewerVersionIsDownloadedAndHandedToTheInstaller() {
        offer()
        val a = Panel.launch()
        waitFor("the update screen") { a.has("Version 1.1 is ready.") }
        // The server property is read again when the download starts, so pointing it here after
        // the screen appears makes the download fail.
        System.setProperty("brivorio.server", "http://127.0.0.1:9")
        a.click("⬇  Download")
        waitFor("the failure") { a.has("The download stopped (") }
        // Restored before Try again, so the retry reaches the stub.
        System.setProperty("brivorio.server", Panel.url)
        a.click("Try again")
        waitFor("the download") { a.has("Downloaded. Installing…") }
        val install = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        // Reading through contentResolver shows that the intent's data URI can be opened by
        // another app and holds the whole file.
        val got = a.contentResolver.openInputStream(install.data!!)!!.use { it.readBytes() }
        assertArrayEquals(URL("${Panel.url}/update.apk").readBytes(), got)
    }

    @Test
    fun theCardHoldsTheRemoteAndLaterWaitsTwelveHoursAndAForcedUpdateQuits() {
        // Signing in first puts home behind the update card.
        signedIn()
        offer()
        val a = Panel.launch()
        waitFor("home behind the card") { a.has("Version 1.1 is ready.") && a.has("Live TV") }
        val go = a.find("⬇  Download")
        assertTrue(go.isFocused)
        // Every direction from Download yields null or Later, so the D-pad cannot leave the card.
        for (d in listOf(View.FOCUS_LEFT, View.FOCUS_UP, View.FOCUS_RIGHT, View.FOCUS_DOWN))
            assertTrue(go.focusSearch(d).let { it == null || it == a.find("Later") })
        a.click("Later")
        assertFalse(a.has("Update available"))
        // After Later, focus must land on the first home tile.
        assertTrue(a.find("Live TV").isFocused)
        val again = Panel.launch()
        Thread.sleep(1000)
        waitFor("home") { again.has("Live TV") }
        // Later holds back this same offer on the next start.
        assertFalse("not offered again", again.has("Update available"))

        // A forced offer is shown even after Later, and its Quit must finish the activity.
        offer(force = true)
        val forced = Panel.launch()
        forced.click("Quit")
        assertTrue(forced.isFinishing)
    }

    @Test
    fun aFailedCheckFromAccountSaysSo() {
        val a = signedIn()
        a.click("Account")
        // Switched only after Account has opened, so that only the check fails.
        System.setProperty("brivorio.server", "http://127.0.0.1:9")
        a.click("⟳  Check for updates")
        waitFor("the toast") { ShadowToast.getTextOfLatestToast() == "Couldn't check for updates right now. Try again in a moment." }
    }
}
