package com.brivorio.tv

import android.widget.EditText
import org.json.JSONObject

/** Opens the matching channels of a search as a channel list. */
internal class SearchChannelsAction(private val activity: MainActivity, private val box: EditText, private val chans: List<JSONObject>, private val channel: JSONObject) : () -> Unit {
    override fun invoke() {
        // The title reads the box text when the action runs, not when it is built.
        activity.channelsScreen("search", "Search: ${box.text}", chans, channel)
    }
}
