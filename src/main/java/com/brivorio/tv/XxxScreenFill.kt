/*
 * Lists one folder per category that adultCats reports for each mode and that has items. Each
 * folder is keyed "MODE:categoryId" and carries a title and an item count. The header shows a
 * loading, empty or count message, and rows come from XxxRowFactory and XxxItemBinder. The first
 * row is then given focus.
 */
package com.brivorio.tv

import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

internal class XxxScreenFill(
    private val grid: RecyclerView,
    private val activity: MainActivity,
    private val lead: Regex,
    private val cnt: TextView,
) : () -> Unit {
    override fun invoke() {
        // If the grid is no longer on screen, there is nothing to fill.
        if (!grid.isAttachedToWindow) return
        val folders = mutableListOf<Triple<String, String, Int>>() // key, title, count
        // Modes with no cached data are skipped, so the list can be partial while loading.
        for ((mode, label) in listOf(Mode.LIVE to "📺  XXX Live", Mode.MOVIES to "🎬  XXX-VOD", Mode.SERIES to "🎞  XXX Series")) {
            val d = activity.data[mode] ?: continue
            val adult = activity.adultCats(mode)
            for (cat in d.cats) {
                val catId = cat.s("category_id")
                val n = d.byCat[catId]?.size ?: 0
                // A category is listed only if it has items and is in the adult set.
                if (n == 0 || catId !in adult) continue
                folders += Triple("${mode.name}:$catId", "$label  ·  " +
                    lead.replace(cat.s("category_name"), ""), n)
            }
        }
        // Only live and movie data decide this, so the text stays "Loading…" until both are
        // cached, even if series folders are already shown.
        val loaded = activity.data[Mode.LIVE] != null && activity.data[Mode.MOVIES] != null
        cnt.text = when {
            !loaded -> "Loading…"
            folders.isEmpty() -> "Nothing here yet"
            else -> "%,d folders".format(folders.size)
        }
        grid.adapter = Adapter(
            folders, XxxRowFactory(activity), XxxItemBinder(activity),
        )
        // Posted so the focus request runs after the new adapter's rows are laid out.
        grid.post { grid.getChildAt(0)?.requestFocus() }
    }
}
