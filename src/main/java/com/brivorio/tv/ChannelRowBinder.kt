/*
 * Binds one channel to a row: logo, a name line with number, live and favorite marks, the current
 * programme title, a progress bar and selection. Guide entries come from the activity's epg map,
 * and click handlers are reattached on every bind.
 */
package com.brivorio.tv

import android.view.View
import android.widget.TextView

import org.json.JSONObject

// A YouTube channel shows LIVE or OFF AIR. Hold OK toggles a favorite.
internal class ChannelRowBinder(private val activity: MainActivity, private val hint: TextView) : (View, JSONObject, Int) -> Unit {
    override fun invoke(v: View, s: JSONObject, i: Int) {
        val sid = s.s("stream_id")
        v.findViewById<Logo>(1).set(s.s("stream_icon"), s.s("name"))
        val num = s.s("num")
        val nowSec = System.currentTimeMillis() / 1000L
        // The current programme is the entry whose [start, end) range, in epoch seconds, holds
        // now.
        val cur = activity.epg[sid]?.second?.firstOrNull { it.start <= nowSec && nowSec < it.end }
        val isYt = s.s("stv_yt").length > 0
        // Guide data wins: an entry titled "Off air..." means off; with no entry, stv_yt_live "1"
        // decides.
        val nowOn = if (isYt) { if (cur != null) !(cur.title.startsWith("Off air")) else s.s("stv_yt_live") == "1" } else false
        v.findViewById<TextView>(2).text = (if (num.isNotEmpty()) "$num  " else "") + s.s("name") + (if (isYt) (if (nowOn) "   🔴 LIVE" else "   · OFF AIR") else "") + (if (activity.store.favs.contains(sid)) "  ★" else "")
        v.findViewById<TextView>(3).text = cur?.title ?: if (isYt) (if (nowOn) s.s("stv_yt_title") else s.s("stv_yt_off").ifEmpty { "Off air" }) else (if (activity.epg.containsKey(sid)) "Live" else "")
        val bar = v.findViewById<Bar>(4)
        // Thousandths elapsed, e.g. start 1000, end 2000, now 1500 gives 500.
        if (cur != null) { bar.visibility = View.VISIBLE; bar.progress = (((nowSec - cur.start) * 1000) / (cur.end - cur.start)).toInt() } else bar.visibility = View.INVISIBLE
        v.isSelected = activity.curLive?.s("stream_id") == sid
        // lazy-fetch what's on for visible rows, and refresh YouTube (live/off air) channels so status updates
        if (!activity.epg.containsKey(sid) || (isYt && System.currentTimeMillis() - (activity.epg[sid]?.first ?: 0L) > 120000)) { if (isYt) activity.epg.remove(sid); activity.ensureEpg(sid) }
        // Tapping the playing row goes fullscreen; otherwise, including that row when paused, it
        // plays this row.
        v.setOnClickListener { if (activity.curLive?.s("stream_id") == sid && activity.player.isPlaying) activity.enterFullscreen() else { hint.visibility = View.GONE; activity.playLive(s, i); v.requestFocus() } }
        v.setOnLongClickListener { activity.toggleFav(sid); true }
    }
}
