/*
 * Binds one folder triple to a row made by XxxRowFactory and wires its click.
 */
package com.brivorio.tv

import android.view.View
import android.widget.TextView

internal class XxxItemBinder(private val activity: MainActivity) : (View, Triple<String, String, Int>, Int) -> Unit {
    override fun invoke(v: View, f: Triple<String, String, Int>, i: Int) {
        v.findViewById<TextView>(1).text = f.second
        v.findViewById<TextView>(2).text = "%,d".format(f.third)
        // The key has the form "MODE:categoryId", as built by XxxScreenFill, so the prefix must be
        // an exact Mode name or valueOf throws.
        val mode = Mode.valueOf(f.first.substringBefore(":"))
        val id = f.first.substringAfter(":")
        // Strips the mode label, so "📺  XXX Live  ·  Sports" gives "Sports"; without the separator
        // the whole title is kept.
        val name = f.second.substringAfter("·  ")
        v.setOnClickListener {
            if (mode == Mode.LIVE) activity.show(ChannelsOpener(activity, id, name))
            else activity.show(PostersOpener(activity, mode, id, name))
        }
    }
}
