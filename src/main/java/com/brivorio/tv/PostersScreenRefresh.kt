/*
 * Rebuilds a poster grid's adapter from the given item list or, when none is given, from the
 * activity's items for the mode and key. Each bound card gets a translucent colour placeholder,
 * its name, artwork loaded by Coil, a resume bar for movies and a click that plays a movie or
 * opens the show screen.
 */
package com.brivorio.tv

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import coil.Coil
import coil.request.ImageRequest
import org.json.JSONObject

/** Fills a poster grid and its count label from the current items, binding
 *  every card. */
internal class PostersScreenRefresh(
    private val grid: RecyclerView,
    private val items: List<JSONObject>?,
    private val activity: MainActivity,
    private val mode: Mode,
    private val key: String,
    private val cnt: TextView,
) : () -> Unit {

    override fun invoke() {
        // Skips the rebuild when the grid is no longer attached to a window.
        if (!grid.isAttachedToWindow) return
        val list = items ?: activity.itemsFor(mode, key)
        cnt.text = String.format("%,d " + mode.word, list.size)
        grid.adapter = Adapter(list,
            { activity.posterCard() },
            { v, item, _ ->
                val art = v.findViewById<ImageView>(1)
                val nm = s(item, "name")
                // Keeps the RGB of the name's colour and sets alpha to 0x66, giving a translucent
                // placeholder behind the artwork.
                art.setBackgroundColor((0x66000000 or (colorFor(nm) and 0xFFFFFF)))
                v.findViewById<TextView>(2).text = nm
                v.findViewById<TextView>(3).text = nm
                // Prefers stream_icon and falls back to cover.
                val url = if (s(item, "stream_icon").isNotEmpty()) s(item, "stream_icon")
                else s(item, "cover")
                if (url.startsWith("http"))
                    Coil.imageLoader(art.context).enqueue(ImageRequest.Builder(art.context).data(url).target(art).crossfade(true).build())
                else art.setImageDrawable(null)
                // Resume progress bar on movie posters.
                val bar = v.findViewById<Bar>(4)
                val r = if (mode == Mode.MOVIES) activity.store.resumeFor("movie", s(item, "stream_id")) else null
                val dur = r?.optLong("dur") ?: 0L
                val pos = r?.optLong("pos") ?: 0L
                // Shows the bar only below 95% watched, in thousandths: pos 1800 and dur 3600 give
                // progress 500.
                if (dur > 0 && pos < dur * 95 / 100) { bar.visibility = View.VISIBLE; bar.setProgress((pos * 1000 / dur).toInt()) }
                else bar.visibility = View.GONE
                v.setOnClickListener {
                    if (mode == Mode.MOVIES) activity.playVod(JSONObject()
                        .put("kind", "movie").put("id", s(item, "stream_id"))
                        .put("ext", s(item, "container_extension").ifEmpty { "mp4" })
                        .put("title", nm).put("sub", "Movie").put("image", s(item, "stream_icon")))
                    else activity.show { activity.showScreen(item) }
                }
            })
        // Posted so the first card is focused after layout, when the grid's children exist.
        grid.post { grid.getChildAt(0)?.requestFocus() }
    }
}
