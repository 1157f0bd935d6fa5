package com.brivorio.tv

import android.util.Base64
import org.json.JSONObject
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

// ════════════════════════════════════════════════════════════════
//  Endpoints / constants
// ════════════════════════════════════════════════════════════════

const val SERVER = "https://iptv.tvservice.example"

const val ACCOUNT_URL = "$SERVER/login.php"

const val UA = "Mozilla/5.0 (Linux; Android) StreamTV/1.0"

/** The one setting: the system property brivorio.server (e.g. http://127.0.0.1:8080) takes the place
 *  of the scheme and host of every server URL; unset or empty, the URL stays as written. */
fun srv(url: String): String =
    System.getProperty("brivorio.server")?.takeIf { it.isNotEmpty() }?.let { url.replace(Regex("^https?://[^/]+"), it.trimEnd('/')) } ?: url

val ADULT = Regex("""\b(adult|xxx|18\+|porn)""", RegexOption.IGNORE_CASE)

private val PAL = longArrayOf(
    0xFFFF6B35, 0xFF2A7FFF, 0xFF7C4DFF, 0xFF00897B, 0xFFC62828,
    0xFFEF6C00, 0xFF5E35B1, 0xFF1565C0, 0xFF2E7D32, 0xFFAD1457
)

// ════════════════════════════════════════════════════════════════
//  Tiny helpers
// ════════════════════════════════════════════════════════════════

fun enc(s: String): String = URLEncoder.encode(s, "UTF-8")

/**
 * A missing key or a JSON null both give "" instead of the text "null".
 */
fun JSONObject.s(k: String): String =
    if (has(k) && !isNull(k)) optString(k, "") else ""
@JvmName("sOf") fun s(o: JSONObject, k: String) = o.s(k)

/** Decodes Base64 text as UTF-8; returns the input unchanged if it cannot be decoded. */
fun b64(s: String): String = try {
    String(Base64.decode(s, Base64.DEFAULT))
} catch (e: Exception) { s }

/** Up to 3 initials from a channel name, used for the logo placeholder. */
fun initials(name: String): String {
    val words = name.replace(Regex("[^A-Za-z0-9 ]"), " ")
        .split(" ").filter { it.isNotBlank() }
    // Quality and region tags are skipped unless they are the only words. For example, "CNN HD"
    // gives "C".
    val picked = words.filter { !it.matches(Regex("^(HD|FHD|UHD|SD|4K|US|USA|UK|FR|HT)$", RegexOption.IGNORE_CASE)) }
    val use = (if (picked.isEmpty()) words else picked).take(3)
    // A name with no letters or digits falls back to "TV".
    return use.joinToString("") { it.take(1) }.uppercase().ifEmpty { "TV" }
}

/** Stable colour picked from a fixed palette by a hash of the name. */
fun colorFor(name: String): Int {
    var h = 0L
    // Masking to 32 bits keeps h non-negative, so the modulo below always lands in 0..9. For
    // example, "A" gives 65, and 65 % 10 = 5.
    for (c in name) h = (h * 31 + c.code) and 0xFFFFFFFFL
    // Dropping the high bits of the long turns 0xFFxxxxxx into the signed ARGB Int that Android
    // colour APIs take.
    return PAL[(h % PAL.size).toInt()].toInt()
}

fun clock(ms: Long): String {
    // Negative input shows as 0:00. For example, 3725000 ms gives "1:02:05".
    val s = (ms / 1000).coerceAtLeast(0)
    val h = s / 3600; val m = (s % 3600) / 60; val sec = s % 60
    return if (h > 0) "%d:%02d:%02d".format(h, m, sec) else "%d:%02d".format(m, sec)
}

/** Formats a Unix time in seconds as a 12-hour clock time. */
fun hm(t: Long): String =
    SimpleDateFormat("h:mm a", Locale.getDefault()).format(Date(t * 1000))
