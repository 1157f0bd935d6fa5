/*
 * Generic RecyclerView adapter driven by lambdas: make creates each row view and bind fills it
 * from items at that position.
 */
package com.brivorio.tv

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/** tiny lambda RecyclerView adapter */
class Adapter<T>(var items: List<T>, val make: (ViewGroup) -> View,
                 val bind: (View, T, Int) -> Unit) : RecyclerView.Adapter<Adapter.VH>() {
    class VH(v: View) : RecyclerView.ViewHolder(v)
    override fun onCreateViewHolder(p: ViewGroup, t: Int) = VH(make(p))
    override fun onBindViewHolder(h: VH, pos: Int) = bind(h.itemView, items[pos], pos)
    override fun getItemCount() = items.size
    /**
     * Replaces the whole list and redraws every row, with no per-item diff.
     */
    fun update(list: List<T>) { items = list; notifyDataSetChanged() }
}
