/*
 * Builds a focusable card row for the folder list, with a title and a count badge.
 */
package com.brivorio.tv

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

internal class XxxRowFactory(private val activity: MainActivity) : (ViewGroup) -> View {
    override fun invoke(parent: ViewGroup): View {
        val row = LinearLayout(activity).apply {
            gravity = Gravity.CENTER_VERTICAL
            // The rounded card background comes from activity.focusBg, and tvFocus(1.04f) is
            // applied to the row when it is built.
            background = activity.focusBg(CARD, 12)
            setPadding(activity.dp(16), activity.dp(14), activity.dp(14), activity.dp(14))
            tvFocus(1.04f)
            layoutParams = RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT,
            ).apply { setMargins(activity.dp(5), activity.dp(5), activity.dp(5), activity.dp(5)) }
        }
        // Id 1 is the title that XxxItemBinder sets; zero width with weight 1 lets it fill the
        // space the badge leaves.
        row.addView(activity.text("", 15f, FG).apply { id = 1 },
            lp(0, WRAP, 1f))
        // Id 2 is the count badge that XxxItemBinder fills, sized to its text on a rounded
        // background.
        row.addView(activity.text("", 12f, 0xFFCFD3E0.toInt()).apply {
            id = 2
            background = activity.round(0xFF232838.toInt(), 12)
            setPadding(activity.dp(10), activity.dp(3), activity.dp(10), activity.dp(3))
        })
        return row
    }
}
