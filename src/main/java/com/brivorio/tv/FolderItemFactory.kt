/*
 * Builds one focusable folder row for the folder grid. The row has a rounded card background,
 * margins as a RecyclerView item and two text views that FolderItemBinder later fills.
 */
package com.brivorio.tv

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView

// folder rows: name left · count right
internal class FolderItemFactory(private val m: MainActivity) : (ViewGroup) -> View {
    override fun invoke(it: ViewGroup): View {
        val row = LinearLayout(m).apply {
            gravity = Gravity.CENTER_VERTICAL; background = m.focusBg(CARD, 12); setPadding(m.dp(16), m.dp(14), m.dp(14), m.dp(14)); tvFocus(1.04f)
            layoutParams = RecyclerView.LayoutParams(MATCH, WRAP).apply { setMargins(m.dp(5), m.dp(5), m.dp(5), m.dp(5)) }
        }
        // With width 0 and weight 1, the label takes all the spare width, which pushes the count
        // badge to the row's right edge.
        row.addView(m.text("", 15f, FG).apply { id = 1 }, lp(0, WRAP, 1f))
        // Id 2 marks the count badge, which FolderItemBinder finds and fills.
        row.addView(m.text("", 12f, 0xFFCFD3E0.toInt()).apply { id = 2; background = m.round(0xFF232838.toInt(), 12); setPadding(m.dp(10), m.dp(3), m.dp(10), m.dp(3)) })
        return row
    }
}
