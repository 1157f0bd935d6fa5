/*
 * Loads a mode's categories and items in two api calls and returns them as ModeData keyed by the
 * mode's idKey.
 */
package com.brivorio.tv

internal class LoadModeData(private val api: Api, private val mode: Mode) : () -> Any? {
    override fun invoke(): Any? {
        val cats = api.list(mode.cats)
        var items = api.list(mode.items)
        // Live channels are listed by channel number.
        if (mode == Mode.LIVE) items = items.sortedBy { it.optInt("num") }
        return ModeData(cats, items, mode.idKey)
    }
}
