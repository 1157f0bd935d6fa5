/*
 * Keeps settings, login fields, favourites, the recent list and resume entries in one private
 * SharedPreferences file. Favourites, recent and resume are read once into in-memory copies. The
 * methods change those copies and then write them back with apply. Code that edits favs directly
 * must call saveFavs to persist the change.
 */
package com.brivorio.tv

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject
import java.security.MessageDigest

class Store(ctx: Context) {
    private val prefs = ctx.getSharedPreferences("brivorio", Context.MODE_PRIVATE)
    var user: String
        get() = prefs.getString("user", "") ?: ""
        set(v) = prefs.edit().putString("user", v).apply()
    var pass: String
        get() = prefs.getString("pass", "") ?: ""
        set(v) = prefs.edit().putString("pass", v).apply()
    var adult: Boolean
        get() = prefs.getBoolean("adult", false)
        set(v) = prefs.edit().putBoolean("adult", v).apply()
    var format: String
        get() = prefs.getString("format", "ts") ?: "ts"
        set(v) = prefs.edit().putString("format", v).apply()
    var pin: String
        get() = prefs.getString("pin", "") ?: ""
        set(v) = prefs.edit().putString("pin", v).apply()
    /**
     * Copied because the set returned by getStringSet must not be modified.
     */
    val favs: MutableSet<String> = (prefs.getStringSet("favs", emptySet()) ?: emptySet()).toMutableSet()
    /**
     * Stored JSON that cannot be parsed falls back to an empty list.
     */
    val recent: MutableList<String> = (try {
        JSONArray(prefs.getString("recent", "[]"))
    } catch (e: Exception) {
        JSONArray()
    }).let { a -> (0 until a.length()).map { a.optString(it) }.toMutableList() }
    val resume: JSONObject = try {
        JSONObject(prefs.getString("resume", "{}") ?: "{}")
    } catch (e: Exception) {
        JSONObject()
    }

    fun clearHistory() {
        recent.clear()
        // Keys are copied to a list first, so removal does not change the object while it is being
        // iterated.
        resume.keys().asSequence().toList().forEach { resume.remove(it) }
        prefs.edit().putString("recent", "[]").putString("resume", "{}").apply()
    }

    fun saveFavs() = prefs.edit().putStringSet("favs", favs.toSet()).apply()

    fun addRecent(id: String) {
        // Removing first means a repeated id moves to the front instead of appearing twice.
        recent.remove(id)
        recent.add(0, id)
        // The list is capped at 20, so a 21st id drops the oldest entry.
        while (recent.size > 20) recent.removeAt(recent.size - 1)
        prefs.edit().putString("recent", JSONArray(recent).toString()).apply()
    }

    fun saveResume(entry: JSONObject) {
        // Entries are keyed as "kind:id", e.g. "series:7", so a later save for the same item
        // replaces the earlier one.
        resume.put("${entry.s("kind")}:${entry.s("id")}", entry)
        // Above 300 entries, the ones with the smallest "at" are dropped. An entry with no "at"
        // counts as 0 and goes first.
        if (resume.length() > 300) {
            val oldest = resume.keys().asSequence().toList()
                .sortedBy { resume.optJSONObject(it)?.optLong("at") ?: 0L }
                .take(resume.length() - 300)
            oldest.forEach { resume.remove(it) }
        }
        prefs.edit().putString("resume", resume.toString()).apply()
    }

    fun resumeFor(kind: String, id: String): JSONObject? = resume.optJSONObject("$kind:$id")

    /**
     * Scans every entry and returns the newest series entry for the id, or null if there is none.
     */
    fun lastEpisode(seriesId: String): JSONObject? = resume.keys().asSequence()
        .mapNotNull { resume.optJSONObject(it) }
        .filter { it.s("kind") == "series" && it.s("series_id") == seriesId }
        .maxByOrNull { it.optLong("at") }

    companion object {
        /**
         * Returns the SHA-256 digest of the input with a fixed prefix, as a 64-character lowercase
         * hex string.
         */
        fun hash(s: String): String =
            MessageDigest.getInstance("SHA-256")
                .digest("brivorio-pin:$s".toByteArray())
                .joinToString("") { "%02x".format(it) }
    }
}
