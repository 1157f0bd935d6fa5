/*
 * Lays out its children at a fixed w:h ratio, taking the height from the available width.
 */
package com.brivorio.tv

import android.content.Context
import android.widget.FrameLayout

class Ratio(ctx: Context, private val w: Int, private val h: Int) : FrameLayout(ctx) {
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        // w must be non-zero. For example, 1920 px at 16:9 gives 1080 px, and the incoming height
        // spec is ignored.
        val height = width * h / w
        super.onMeasure(
            MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY),
        )
    }
}
