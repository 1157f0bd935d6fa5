/*
 * Binds a folder row made by FolderItemFactory. It sets the label and count, then wires a click
 * that opens channels in LIVE mode and posters in other modes.
 */
package com.brivorio.tv

import android.view.View
import android.widget.TextView

internal class FolderItemBinder(
    private val mode: Mode,
    private val m: MainActivity,
    private val radio: Boolean,
    private val carib: Boolean
) : (View, Triple<String, String, Int>, Int) -> Unit {
    override fun invoke(v: View, f: Triple<String, String, Int>, i: Int) {
        // Ids 1 and 2 are the label and count views that FolderItemFactory creates.
        v.findViewById<TextView>(1).text = f.second
        // The count is shown with grouping separators, for example 12345 becomes "12,345".
        v.findViewById<TextView>(2).text = "%,d".format(f.third)
        // This strips the icon prefix before the two spaces, so "★  Favorites" becomes
        // "Favorites". A label without two spaces is kept whole.
        val name = f.second.substringAfter("  ")
        v.setOnClickListener {
            if (mode == Mode.LIVE) m.show {
                m.channelsScreen(f.first, name, radio = radio, carib = carib)
            } else m.show {
                m.postersScreen(mode, f.first, name)
            }
        }
    }
}
