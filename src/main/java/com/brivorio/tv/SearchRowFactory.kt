/*
 * Creates one vertically centred, focus-highlighted row per call; the logo, name and label get ids
 * 1, 2 and 3 for lookup by findViewById.
 */
package com.brivorio.tv

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView

/** Builds a search-result row: logo on the left, name in the middle and a
 *  small label on the right. */
internal class SearchRowFactory(private val activity: MainActivity) : (ViewGroup) -> View {
    override fun invoke(parent: ViewGroup): View {
        val v = LinearLayout(activity).apply {
            gravity = Gravity.CENTER_VERTICAL
            background = focusBg(activity, BG, 10)
            setPadding(dp(activity, 10), dp(activity, 8), dp(activity, 12), dp(activity, 8))
            tvFocus(1.02f)
            // Full-width RecyclerView layout params with a small bottom gap between rows.
            layoutParams = RecyclerView.LayoutParams(MATCH, WRAP).apply { bottomMargin = dp(activity, 3) }
        }
        v.addView(Logo(v.context, 44).apply { id = 1 })
        v.addView(text(activity, "", 15f, FG, true).apply {
            id = 2; setPadding(dp(activity, 12), 0, 0, 0)
        }, lp(0, WRAP, 1f))
        v.addView(text(activity, "", 12f, MUTED).apply { id = 3 })
        return v
    }
}
