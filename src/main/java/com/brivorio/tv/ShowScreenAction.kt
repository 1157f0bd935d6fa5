package com.brivorio.tv

import org.json.JSONObject

/** Opens the show screen for [s]. */
internal class ShowScreenAction(private val activity: MainActivity, private val s: JSONObject) : () -> Unit {
    /**
     * Wraps showScreen so it can be handed on as () -> Unit.
     */
    override fun invoke() { activity.showScreen(s) }
}
