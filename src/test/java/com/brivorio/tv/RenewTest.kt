/*
 * Robolectric tests of the ended-plan flow. They cover the renew card and its QR code, and the
 * 15-second polling that keeps the card while the account is unpaid and signs in once the stub's
 * expiry moves forward. They also check the trial banner. The main looper is advanced by hand so
 * each posted RenewalPoll can run.
 */
package com.brivorio.tv

import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.widget.ImageView
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class RenewTest {
    @Before fun stub() { Panel.reset() }

    /**
     * Signs in with the user name plus "123" as password and waits for the ended screen.
     */
    private fun ended(user: String): MainActivity = Panel.launch().apply {
        signIn(user, "${user}123")
        waitFor("the ended screen") { has("Your plan has ended") }
    }

    /**
     * Advances the paused main looper by 15 s, the delay between renewal polls.
     */
    private fun fifteenSeconds() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15))

    @Test
    fun anEndedPlanShowsTheRenewCardAndStaysUnpaid() {
        val a = ended("expired")
        waitFor("the renew card") { a.has("Scan to renew") }
        // The QR code is the only image backed by a BitmapDrawable.
        val qr = views(a.window.decorView).filterIsInstance<ImageView>().single { it.drawable is BitmapDrawable }
        val bmp = (qr.drawable as BitmapDrawable).bitmap
        // Copies the bitmap pixels so ZXing can decode the QR payload.
        val px = IntArray(bmp.width * bmp.height).also { bmp.getPixels(it, 0, bmp.width, 0, 0, bmp.width, bmp.height) }
        val read = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bmp.width, bmp.height, px))))
        assertEquals("https://pay.example/renew?u=expired", read.text)
        // Runs two poll cycles; the sleep and the always-true wait give each background check time
        // to answer.
        repeat(2) { fifteenSeconds(); Thread.sleep(500); waitFor("another check") { true } }
        assertTrue("still unpaid", a.has("Scan to renew"))
        assertFalse(a.has("Live TV"))

        // A reseller account gets a text prompt instead of the QR card.
        val r = ended("reseller")
        waitFor("the text prompt") { r.has("Contact the person you bought from to renew.") }
    }

    @Test
    fun paymentSignsInAgain() {
        val a = ended("expired")
        waitFor("the renew card") { a.has("Scan to renew") }
        // Moving the expiry forward in the stub makes the next reply's exp larger than the old
        // one, which triggers the quiet sign-in.
        Panel.edit { it.getJSONObject("accounts").getJSONObject("expired").put("exp", 2100000000).put("status", "Active") }
        fifteenSeconds()
        waitFor("home") { a.has("Live TV") }
        assertEquals("Payment received. Thank you! Your plan is renewed ✓", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun theBannerShowsTheTrial() {
        val a = signedIn("trial", "trial123")
        waitFor("the banner") { a.has("Free trial · Plan ends") }
    }
}
