/*
 * Fills a channel list screen. It uses the given items or loads them for the key, shares them with
 * the activity, and shows the count and an empty hint. It then sets the adapter, may autoplay a
 * requested channel, and moves focus.
 */
package com.brivorio.tv

import androidx.recyclerview.widget.RecyclerView

import android.view.View
import android.widget.TextView

import org.json.JSONObject

internal class ChannelListScreenAction(private val recycler: RecyclerView, private val items: List<JSONObject>?, private val activity: MainActivity, private val key: String, private val radio: Boolean?, private val carib: Boolean, private val countView: TextView, private val hint: TextView, private val autoplay: JSONObject?) : () -> Unit {
    override fun invoke() {
                // Stops if the list has left the window, so a removed screen is not filled.
                if (!recycler.isAttachedToWindow) return
                val list = items ?: activity.itemsFor(Mode.LIVE, key, radio, carib)
                activity.liveList = list
                countView.text = "%,d channels".format(list.size)
                if (list.isEmpty()) hint.text = if (key == "fav") "No favorites yet. Hold OK on a channel to save it here." else "Nothing here yet."
                recycler.adapter = Adapter(list, ChannelRowFactory(activity), ChannelRowBinder(activity, hint))
                // start the requested channel if it is in this list
                var idx = -1
                autoplay?.let { ap -> idx = list.indexOfFirst { it.s("stream_id") == ap.s("stream_id") } }
                if (idx >= 0) { recycler.scrollToPosition(idx); hint.visibility = View.GONE; activity.playLive(list[idx], idx) }
                // Posted so rows exist after layout; idx -1 clamps to row 0, which is also the
                // fallback.
                recycler.post { (recycler.findViewHolderForAdapterPosition(maxOf(0, idx)) ?: recycler.findViewHolderForAdapterPosition(0))?.itemView?.requestFocus() }
    }
}
