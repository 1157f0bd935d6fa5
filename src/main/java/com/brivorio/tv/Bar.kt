/*
 * Horizontal ProgressBar with fixed tints on a 0–1000 scale, so 500 shows half.
 */
package com.brivorio.tv

import android.content.Context
import android.content.res.ColorStateList
import android.widget.ProgressBar

/** thin horizontal progress bar with fixed tint colors */
class Bar(ctx: Context) : ProgressBar(ctx, null, android.R.attr.progressBarStyleHorizontal) {
    init {
        max = 1000
        progressTintList = ColorStateList.valueOf(ORANGE)
        progressBackgroundTintList = ColorStateList.valueOf(0xFF2A3042.toInt())
    }
}
