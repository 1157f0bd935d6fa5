/*
 * Defines a dark colour palette and small helpers that build text views, rounded backgrounds and
 * focus-aware backgrounds for a TV screen driven by a D-pad. The button helper combines the
 * others: text() makes the label, round() and focusBg() supply the background, and tvFocus() makes
 * it focusable and lets it grow on focus. Each Context extension has a top-level twin that takes
 * the Context first, and the JvmName annotations give those twins distinct static names for Java
 * callers.
 */
package com.brivorio.tv

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

// ---------- Palette ----------
const val BG = 0xFF0B0D12.toInt()
const val CARD = 0xFF151821.toInt()
const val CARD2 = 0xFF1F2433.toInt()
const val LINE = 0xFF262B3A.toInt()
const val FG = 0xFFEEF0F5.toInt()
const val MUTED = 0xFF8B8FA8.toInt()
const val ORANGE = 0xFFFF6B35.toInt()
const val BLUE = 0xFF2A7FFF.toInt()
const val PURPLE = 0xFF7C4DFF.toInt()
const val RED = 0xFFE24B4A.toInt()
const val SIDE = 0xFF0F1218.toInt()
const val SHIELDBG = 0xFF16233D.toInt()

/**
 * The result is truncated toward zero. At density 1.5, dp(5) gives 7.5, which becomes 7. dpf keeps
 * the fraction, which the corner radii need.
 */
fun Context.dp(v: Int) = (v * resources.displayMetrics.density).toInt()
fun Context.dpf(v: Int) = v * resources.displayMetrics.density
@JvmName("dpOf") fun dp(ctx: Context, v: Int) = ctx.dp(v)

const val MATCH = ViewGroup.LayoutParams.MATCH_PARENT
const val WRAP = ViewGroup.LayoutParams.WRAP_CONTENT

fun Context.text(s: String, sp: Float = 15f, color: Int = FG, bold: Boolean = false, lines: Int = 1): TextView =
    TextView(this).apply {
        text = s; textSize = sp; setTextColor(color)
        if (bold) typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
        // A lines value of 0 or less leaves the line count unbounded with no ellipsis. button
        // passes 0 so its labels can wrap.
        if (lines > 0) { maxLines = lines; ellipsize = TextUtils.TruncateAt.END }
        // Only a request for exactly one line also sets isSingleLine, which forces a single
        // horizontal line.
        if (lines == 1) isSingleLine = true
    }
@JvmName("textOf") fun text(ctx: Context, s: String, sp: Float = 15f, color: Int = FG, bold: Boolean = false, lines: Int = 1) = ctx.text(s, sp, color, bold, lines)

fun Context.round(color: Int, radiusDp: Int, strokeColor: Int = 0, strokeDp: Int = 0) =
    GradientDrawable().apply {
        setColor(color); cornerRadius = dpf(radiusDp)
        // A stroke is drawn only when strokeDp is positive, so the default strokeColor of 0 is
        // never used.
        if (strokeDp > 0) setStroke(dp(strokeDp), strokeColor)
    }
@JvmName("roundOf") fun round(ctx: Context, color: Int, radiusDp: Int, strokeColor: Int = 0, strokeDp: Int = 0) = ctx.round(color, radiusDp, strokeColor, strokeDp)

/**
 * A StateListDrawable uses the first entry whose states match, in the order added. Focus therefore
 * wins over pressed and selected, and the empty state set must come last as the fallback. Focused
 * and pressed share one drawable with a 3dp orange outline.
 */
fun Context.focusBg(normal: Int, radiusDp: Int = 12, focusedFill: Int = CARD2): StateListDrawable =
    StateListDrawable().apply {
        val f = round(focusedFill, radiusDp, ORANGE, 3)
        addState(intArrayOf(android.R.attr.state_focused), f)
        addState(intArrayOf(android.R.attr.state_pressed), f)
        addState(intArrayOf(android.R.attr.state_selected), round(CARD2, radiusDp))
        addState(intArrayOf(), round(normal, radiusDp))
    }
@JvmName("focusBgOf") fun focusBg(ctx: Context, normal: Int, radiusDp: Int = 12, focusedFill: Int = CARD2) = ctx.focusBg(normal, radiusDp, focusedFill)

/** Generic TV remote support: focus grows, click works via D-pad centre. */
fun View.tvFocus(scale: Float = 1.04f, onFocus: ((Boolean) -> Unit)? = null) {
    isFocusable = true
    // Because the view is not focusable in touch mode, a touch tap clicks it at once instead of
    // first moving focus to it.
    isFocusableInTouchMode = false
    isClickable = true
    setOnFocusChangeListener { v, has ->
        v.animate().scaleX(if (has) scale else 1f).scaleY(if (has) scale else 1f).setDuration(120).start()
        onFocus?.invoke(has)
    }
}

fun lp(w: Int, h: Int, weight: Float = 0f) = LinearLayout.LayoutParams(w, h, weight)

fun Context.button(label: String, primary: Boolean = false, onClick: () -> Unit): TextView =
    text(label, 15f, if (primary) Color.WHITE else FG, primary, 0).apply {
        background = if (primary) StateListDrawable().apply {
            // A focused primary button gets a lighter fill with a 2dp white border. In every other
            // state it shows a plain orange fill.
            val pf = round(0xFFFF8C5A.toInt(), 10, Color.WHITE, 2)
            addState(intArrayOf(android.R.attr.state_focused), pf)
            addState(intArrayOf(), round(ORANGE, 10))
        } else focusBg(CARD, 10)
        setPadding(dp(18), dp(10), dp(18), dp(10))
        gravity = Gravity.CENTER
        tvFocus(1.05f)
        setOnClickListener { onClick() }
    }
