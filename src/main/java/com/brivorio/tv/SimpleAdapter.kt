package com.brivorio.tv

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** A list of plain text rows on Adapter: label gives a row's text, enabled whether it can be chosen. */
fun <T> SimpleAdapter(items: List<T>, label: (T) -> String, enabled: (T) -> Boolean, onClick: (T) -> Unit) =
    Adapter(items, { p ->
        text(p.context, "", 15f).apply {
            background = focusBg(p.context, CARD, 10)
            setPadding(dp(p.context, 16), dp(p.context, 12), dp(p.context, 16), dp(p.context, 12))
            tvFocus(1.02f)
            layoutParams = RecyclerView.LayoutParams(MATCH, WRAP).apply { bottomMargin = dp(p.context, 4) }
        }
    }, { v, item: T, _ ->
        (v as TextView).text = label(item)
        v.isEnabled = enabled(item)
        v.setOnClickListener { onClick(item) }
    })
