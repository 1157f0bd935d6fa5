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
            gravity = Gravity.CENTER_VERTICAL; background = m.focusBg(0xFF151821.toInt(), 12); setPadding(m.dp(16), m.dp(14), m.dp(14), m.dp(14)); tvFocus(1.04f)
            // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
            layoutParams = RecyclerView.LayoutParams(-1, -2).apply { setMargins(m.dp(5), m.dp(5), m.dp(5), m.dp(5)) }
        }
        // Ids 1 and 2 are the keys FolderItemBinder looks up for the name and count; the name
        // takes all spare width.
        row.addView(m.text("", 15f, 0xFFEEF0F5.toInt()).apply { id = 1 }, lp(0, -2, 1f))
        row.addView(m.text("", 12f, 0xFFCFD3E0.toInt()).apply { id = 2; background = m.round(0xFF232838.toInt(), 12); setPadding(m.dp(10), m.dp(3), m.dp(10), m.dp(3)) })
        return row
    }
}
