package com.brivorio.tv

import android.widget.TextView

/** Tints a nav item label given its focus state. */
internal class NavItemTint(private val view: TextView) : (Boolean) -> Unit {
    override fun invoke(on: Boolean) {
        // Focus wins: white when focused, otherwise brighter for selected than idle.
        view.setTextColor(if (on) 0xFFFFFFFF.toInt() else if (view.isSelected) 0xFFEEF0F5.toInt() else 0xFF8B8FA8.toInt())
    }
}
