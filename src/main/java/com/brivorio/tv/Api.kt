/*
 * Sends HTTP requests that carry the stored user and pass as query parameters and turns the
 * responses into JSON. raw returns a body as text, obj wraps it, and login and epg read fields
 * from obj's result. list opens its own connection, stream-parses large arrays and retries once.
 * renew makes its own request, and url only builds a stream address.
 */
package com.brivorio.tv

import android.util.JsonReader
import android.util.JsonToken
import org.json.JSONException
import org.json.JSONObject
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL

class Api(val user: String, val pass: String) {

    /**
     * Appends the params entries after the credentials in map iteration order and returns the
     * whole body as text; a status of 400 or more throws instead.
     */
    fun raw(params: Map<String, String>): String {
        var q = "username=${enc(user)}&password=${enc(pass)}"
        for ((k, v) in params) q += "&${enc(k)}=${enc(v)}"
        val c = URL(srv("https://iptv.lumenstream.example/player_api.php?$q")).openConnection() as HttpURLConnection
        c.connectTimeout = 15000; c.readTimeout = 60000
        c.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android) LumenTV/1.0")
        try {
            if (c.responseCode >= 400) throw Exception("Server error ${c.responseCode}")
            return c.inputStream.bufferedReader().use { it.readText() }
        } finally { c.disconnect() }
    }

    /** bodies that aren't a JSON object yield an empty object */
    fun obj(params: Map<String, String> = emptyMap()): JSONObject =
        try { JSONObject(raw(params)) } catch (_: JSONException) { JSONObject() }

    /** stream-parses the top-level array, keeping only the KEEP fields of each row; two attempts */
    fun list(action: String): List<JSONObject> {
        val q = "username=${enc(user)}&password=${enc(pass)}&action=${enc(action)}&stv=1"
        var lastErr: Exception? = null
        // A failed first attempt waits two seconds and retries with the same query; a second
        // failure rethrows that attempt's exception.
        for (attempt in 1..2) {
            val c = URL(srv("https://iptv.lumenstream.example/player_api.php?$q")).openConnection() as HttpURLConnection
            c.connectTimeout = 20000; c.readTimeout = 150000
            c.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android) LumenTV/1.0")
            try {
                if (c.responseCode >= 400) throw Exception("server error ${c.responseCode}")
                InputStreamReader(c.inputStream.buffered(65536), Charsets.UTF_8).use { r ->
                    val jr = JsonReader(r)
                    // A body that is not a top-level array returns an empty list at once, with no
                    // retry.
                    if (jr.peek() != JsonToken.BEGIN_ARRAY) return emptyList()
                    val out = ArrayList<JSONObject>()
                    jr.beginArray()
                    while (jr.hasNext()) {
                        // Non-object elements are skipped; each object row yields one JSONObject
                        // holding only KEEP keys whose values are strings, numbers or booleans.
                        if (jr.peek() != JsonToken.BEGIN_OBJECT) { jr.skipValue(); continue }
                        val o = JSONObject()
                        jr.beginObject()
                        while (jr.hasNext()) {
                            val k = jr.nextName()
                            // Every kept value is stored as a String, so 4.50 stays "4.50" and
                            // true becomes "true".
                            if (k in KEEP) when (jr.peek()) {
                                JsonToken.STRING -> o.put(k, jr.nextString())
                                JsonToken.NUMBER -> o.put(k, jr.nextString()) // preserve original literal
                                JsonToken.BOOLEAN -> o.put(k, jr.nextBoolean().toString())
                                else -> jr.skipValue()
                            } else jr.skipValue()
                        }
                        jr.endObject()
                        out.add(o)
                    }
                    jr.endArray()
                    return out
                }
            } catch (e: Exception) { lastErr = e; if (attempt == 1) Thread.sleep(2000) }
            finally { c.disconnect() }
        }
        throw lastErr ?: Exception("unknown error")
    }

    /**
     * An empty ext falls back to mp4, so id 42 with ext "" ends the path in 42.mp4.
     */
    fun url(kind: String, id: String, ext: String) =
        srv("https://iptv.lumenstream.example/$kind/${enc(user).replace("+", "%20")}/${enc(pass).replace("+", "%20")}/$id.${ext.ifEmpty { "mp4" }}")

    /** plain-English error messages */
    fun login(): JSONObject {
        // obj only absorbs malformed JSON, so this catch turns connection and HTTP errors into the
        // friendly message.
        val r = try { obj() } catch (e: Exception) {
            throw Exception("Can't reach Lumen TV right now. Check your internet and try again.")
        }
        val info = r.optJSONObject("user_info") ?: JSONObject()
        // Only auth equal to "1" passes; a missing user_info becomes an empty object and fails
        // here.
        if (info.s("auth") != "1")
            throw Exception("That username or password isn't right. Check your welcome email and try again.")
        val st = info.s("status").lowercase()
        // Status is compared lowercased: empty, active and expired pass, so "Banned" becomes
        // "banned" and throws.
        if (st.isNotEmpty() && st != "active" && st != "expired")
            throw Exception("Your account is paused. Contact us at iptv.lumenstream.example and we'll sort it out.")
        return info
    }

    /**
     * Sends only the credentials, with 10 s connect and 20 s read timeouts, and parses the whole
     * body as one JSONObject.
     */
    fun renew(): JSONObject {
        val c = URL(srv("https://iptv.lumenstream.example/renew.php?username=${enc(user)}&password=${enc(pass)}"))
            .openConnection() as HttpURLConnection
        c.connectTimeout = 10000; c.readTimeout = 20000
        c.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android) LumenTV/1.0")
        try { return JSONObject(c.inputStream.bufferedReader().use { it.readText() }) }
        finally { c.disconnect() }
    }

    fun epg(id: String): List<Prog> {
        val arr = obj(mapOf("action" to "get_short_epg", "stream_id" to id, "limit" to "6"))
            .optJSONArray("epg_listings") ?: return emptyList()
        val out = ArrayList<Prog>()
        for (i in 0 until arr.length()) {
            val p = arr.optJSONObject(i) ?: continue
            val s = p.s("start_timestamp").toLongOrNull() ?: 0L
            // When stop_timestamp is empty, end_timestamp is used instead. For example, start 1000
            // with no stop and end 1600 gives e = 1600, and the entry is kept; a missing start, or
            // an end not after the start, drops it.
            val e = (p.s("stop_timestamp").ifEmpty { p.s("end_timestamp") }).toLongOrNull() ?: 0L
            if (s > 0 && e > s)
                out.add(Prog(b64(p.s("title")), b64(p.s("description")), s, e))
        }
        return out.sortedBy { it.start }
    }

    companion object {
        // Fields kept from each row in list(); all others are skipped.
        private val KEEP = setOf(
            "num", "name", "stream_id", "series_id", "stream_icon", "cover", "category_id",
            "category_name", "stv_radio", "epg_channel_id", "container_extension", "rating",
            "plot", "parent_id", "stv_yt", "stv_yt_live", "stv_yt_title", "stv_yt_off", "stv_adult"
        )
    }
}
