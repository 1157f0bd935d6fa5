/*
 * Fills a show screen from a loaded JSON reply. It sets the plot, groups the episodes into
 * seasons, writes a summary line, adds a resume or first-episode play button, and paints season
 * chips above an episode list. Seasons sit in a linked map whose order follows the numeric season
 * keys. The selected season is a local variable captured by the paint closure, so a chip click
 * changes it and repaints the chips and the list together. Each episode becomes a new JSONObject
 * that carries the show name, cover and ids passed to the start calls.
 */
package com.brivorio.tv

import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.json.JSONObject

class ShowScreenFill(private val eps: RecyclerView, private val plot: TextView, private val meta: TextView, private val activity: MainActivity, private val sid: String, private val actions: LinearLayout, private val name: String, private val cover: String, private val chips: LinearLayout) : (Any?) -> Unit {
    override fun invoke(o: Any?) {
            // The reply can arrive after the user has left the screen; if the list is detached,
            // nothing is filled.
            if (!eps.isAttachedToWindow) return
            val data = o as JSONObject
            val info = data.optJSONObject("info") ?: JSONObject()
            if (s(info, "plot").isNotEmpty()) plot.text = s(info, "plot")

            val seasons = linkedMapOf<String, MutableList<JSONObject>>()
            val episodes = data.optJSONObject("episodes")
            // Season keys are sorted as integers, and a key that is not a number sorts as 0, so
            // "2", "10", "x" become x, 2, 10. If episodes is null, the loop runs over an empty
            // list.
            for (k in episodes?.keys()?.asSequence()?.toList()?.sortedBy { it.toIntOrNull() ?: 0 } ?: emptyList()) {
                val arr = episodes!!.optJSONArray(k) ?: continue
                val list = mutableListOf<JSONObject>()
                for (i in 0 until arr.length()) {
                    val ep = arr.optJSONObject(i) ?: continue
                    // A missing container extension falls back to mp4.
                    val ext = s(ep, "container_extension").ifEmpty { "mp4" }
                    list.add(JSONObject().put("kind", "series").put("id", s(ep, "id"))
                        .put("ext", ext).put("title", name).put("num", s(ep, "episode_num"))
                        .put("season", k).put("series_id", sid).put("image", cover)
                        .put("ep_title", s(ep, "title").ifEmpty { "Episode ${s(ep, "episode_num")}" })
                        .put("sub", "S$k · E${s(ep, "episode_num")}  ${s(ep, "title")}"))
                }
                // A season with no readable episodes is left out, so it gets no chip and adds
                // nothing to the counts.
                if (list.isNotEmpty()) seasons[k] = list
            }
            val totalEps = seasons.values.sumOf { it.size }
            // Example: two seasons with 10 and 8 episodes, releaseDate "2019-03-01" and genre
            // "Drama" give "2 seasons  ·  18 episodes  ·  2019  ·  Drama". Empty parts are
            // dropped.
            meta.text = if (totalEps == 0) "No episodes yet for this show." else
                listOf("${seasons.size} season${if (seasons.size == 1) "" else "s"}",
                    "$totalEps episodes", s(info, "releaseDate").take(4),
                    s(info, "genre")).filter { it.isNotEmpty() }.joinToString("  ·  ")

            val lastEp = activity.store.lastEpisode(sid)
            // Starts on the season of the last watched episode if that season is still present,
            // else on the first season. With no seasons at all the method returns here, so no
            // button or chips are added.
            var season = lastEp?.let { s(it, "season") }
                ?.takeIf { it in seasons } ?: seasons.keys.firstOrNull() ?: return

            // resume button
            if (totalEps > 0) {
                val playBtn = activity.button(if (lastEp != null)
                    "▶  Continue  S${s(lastEp, "season")} · E${s(lastEp, "num")}"
                else "▶  Play episode 1", true) {
                    // Without a last episode, this plays the first episode of the first season.
                    activity.start(lastEp ?: seasons.values.first()[0], seasons)
                }
                actions.addView(playBtn); playBtn.requestFocus()
            }

            // lateinit lets the closure refer to itself, so chip callbacks can repaint.
            lateinit var paint: () -> Unit
            // Both chip callbacks select that season and call paint again. Chips and adapter are
            // rebuilt from scratch on each call.
            paint = {
                chips.removeAllViews()
                for (k in seasons.keys) chips.addView(activity.chip("Season $k", k == season,
                    { season = k; paint() }) { season = k; paint() })
                val list = seasons[season] ?: mutableListOf()
                eps.adapter = SimpleAdapter(list,
                    { "▶  " + it.optString("ep_title") },
                    { true }) { activity.start(it, eps, seasons) }
                eps.setPadding(0, 0, 0, (activity.density * 24).toInt())
            }
            // The first paint shows the season chosen above.
            paint()
    }
}
