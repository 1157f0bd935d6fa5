package com.brivorio.tv

import org.json.JSONObject

internal class ResumeChannelsAction(private val activity: MainActivity, private val radio: Boolean, private val channel: JSONObject) : () -> Unit {
    override fun invoke() {
        // radio picks the title and flag; the channel is passed on to autoplay.
        activity.channelsScreen("recent", if (radio) "Recently played" else "Recently watched", autoplay = channel, radio = radio)
    }
}
