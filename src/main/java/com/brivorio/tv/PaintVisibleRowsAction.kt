/*
 * Runs paintNow, then rebinds each attached row to its item, refreshing visible rows in place; it
 * stops after paintNow if the adapter is not an Adapter.
 */
package com.brivorio.tv

import androidx.recyclerview.widget.RecyclerView

internal class PaintVisibleRowsAction(private val paintNow: () -> Unit, private val list: RecyclerView) : () -> Unit {
    override fun invoke() {
        paintNow()
        @Suppress("UNCHECKED_CAST")
        val ad = list.adapter as? Adapter<Any> ?: return
        for (i in 0 until list.childCount) {
            val v = list.getChildAt(i)
            val p = list.getChildAdapterPosition(v)
            // Skips rows without a position or beyond the item list.
            if (p != RecyclerView.NO_POSITION && p < ad.items.size) ad.bind(v, ad.items[p], p)
        }
    }
}
