package com.brivorio.tv

import org.json.JSONObject

/** Opens the show screen for [show]. */
internal class ShowScreenAction(private val activity: MainActivity, private val show: JSONObject) : () -> Unit {
    /**
     * Wraps showScreen so it can be handed on as () -> Unit.
     */
    override fun invoke() { activity.showScreen(show) }
}
