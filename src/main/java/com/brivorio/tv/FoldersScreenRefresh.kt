/*
 * Rebuilds the folder list for one mode. It collects folders as (id, label, count) triples, sets
 * the summary text and installs a new adapter using FolderItemFactory and FolderItemBinder. In
 * LIVE mode, Favorites and Recent come first, then All, then the qualifying categories.
 */
package com.brivorio.tv

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

internal class FoldersScreenRefresh(
    private val grid: RecyclerView,
    private val m: MainActivity,
    private val mode: Mode,
    private val radioFilter: Boolean?,
    private val carib: Boolean,
    private val radio: Boolean,
    private val word: String,
    private val cnt: TextView
) : () -> Unit {
    override fun invoke() {
        // The refresh stops if the grid is no longer shown, so a late call never touches a
        // detached screen.
        if (!grid.isAttachedToWindow) return
        // m.data must already hold an entry for this mode, or the !! throws.
        val data = m.data[mode]!!; val hid = m.hidden(mode)
        val folders = mutableListOf<Triple<String, String, Int>>()
        val radCats = if (mode == Mode.LIVE) m.radioCats() else emptySet()
        if (mode == Mode.LIVE) {
            folders += Triple("fav", "★  Favorites", m.itemsFor(mode, "fav", radioFilter, carib).size)
            folders += Triple("recent", if (radio) "↺  Recently played" else "↺  Recently watched", m.itemsFor(mode, "recent", radioFilter, carib).size)
        }
        folders += Triple("all", "☰  All $word", m.itemsFor(mode, "all", radioFilter, carib).size)
        var catCount = 0
        // A category is listed only if non-empty, not hidden, matching the radio flag in live
        // mode, and in live mode an own category exactly when carib.
        for (c in data.cats) { val id = c.s("category_id"); val total = data.byCat[id]?.size ?: 0; if (total == 0 || hid.contains(id)) continue; if (mode == Mode.LIVE && (id in radCats) != radio) continue; if (mode == Mode.LIVE && carib != m.isOwnCat(id)) continue; folders += Triple(id, (if (radio) "📻  " else if (carib) "🌴  " else "📁  ") + c.s("category_name"), total); catCount++ }
        // catCount includes only listed categories, not Favorites, Recent or All.
        cnt.text = "%,d $word in $catCount folders".format(m.itemsFor(mode, "all", radioFilter, carib).size)
        // When carib is set and no own category qualifies, the count line is replaced by setup
        // guidance.
        if (carib && catCount == 0) cnt.text = "Turn on your own TV playlists in the panel (Admin → Servers) and they show up here"
        grid.adapter = Adapter(folders, FolderItemFactory(m), FolderItemBinder(mode, m, radio, carib))
        // Focus is posted so that it runs after the new adapter has laid out its first row.
        grid.post { grid.getChildAt(0)?.requestFocus() }
    }
}
