package com.brivorio.tv

import android.graphics.Color
import android.widget.TextView

/** Tints a nav item label given its focus state. */
internal class NavItemTint(private val view: TextView) : (Boolean) -> Unit {
    override fun invoke(on: Boolean) {
        // Focus wins: white when focused, otherwise brighter for selected than idle.
        view.setTextColor(if (on) Color.WHITE else if (view.isSelected) FG else MUTED)
    }
}
