/*
 * Fetches the now-playing title for one stream id. It makes a blocking HTTP GET whose query
 * carries the account's encoded user and pass, and returns the reply's title field, or an empty
 * string when that field is absent.
 */
package com.brivorio.tv

import java.net.HttpURLConnection
import java.net.URL
import kotlin.io.readText
import kotlin.io.use
import org.json.JSONObject

class SongTitleFetch(private val id: String, private val api: Api) : () -> String {
    override fun invoke(): String {
            val conn = URL(srv("https://iptv.streambox.example/watch/nowplaying.php?id=$id" +
                "&a=${enc(api.user)}&b=${enc(api.pass)}"))
                .openConnection() as HttpURLConnection
            // Timeouts are in milliseconds: 8 s to connect and 12 s to read. A timeout throws to
            // the caller.
            conn.connectTimeout = 8000; conn.readTimeout = 12000
            conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android) StreamboxTV/1.0")
            // The finally block disconnects whether reading and JSON parsing succeed or throw.
            try {
                val body = conn.inputStream.bufferedReader().use { it.readText() }
                return JSONObject(body).optString("title", "")
            } finally { conn.disconnect() }
    }
}
