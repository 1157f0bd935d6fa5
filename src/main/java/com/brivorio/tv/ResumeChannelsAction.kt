package com.brivorio.tv

import org.json.JSONObject

internal class ResumeChannelsAction(private val activity: MainActivity, private val r: Boolean, private val s: JSONObject) : () -> Unit {
    override fun invoke() {
        // r picks the radio title and flag; s is passed on to autoplay.
        activity.channelsScreen("recent", if (r) "Recently played" else "Recently watched", autoplay = s, radio = r)
    }
}
