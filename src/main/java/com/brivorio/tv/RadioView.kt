/*
 * Builds a radio now-playing panel entirely in code: a pulsing round logo badge, the station name,
 * a sixteen-bar animated equalizer, the song title and a bottom ticker with a live pill. The
 * constructor creates every view and one animator per bar, but it starts nothing and leaves the
 * panel hidden. Callers fill it with bind and setSong, then use show or playing to start and stop
 * the animation, which runs only while the panel is visible. The compact flag shrinks every size
 * and drops the now-playing caption.
 */
package com.brivorio.tv

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import org.json.JSONObject

class RadioView(ctx: Context, private val compact: Boolean) : FrameLayout(ctx) {
    private val logo: Logo
    private val name: TextView
    private val live: TextView
    private val song: TextView
    private val barName: TextView
    private val bars = mutableListOf<View>()
    /**
     * Holds one animator per bar, in the same order as bars, and is filled once at construction.
     */
    private val anims = mutableListOf<ValueAnimator>()
    private val ring: FrameLayout
    /**
     * Null whenever the ring is not pulsing; it is created lazily by playing so that only one
     * pulse runs at a time.
     */
    private var pulse: ValueAnimator? = null
    private val cyan = 0xFF18E8FF.toInt()
    private val purple = 0xFFA259FF.toInt()
    private val barColors = intArrayOf(0xFF00D9FF.toInt(), 0xFF1E90FF.toInt(), 0xFF8B2CFF.toInt(), 0xFFFF2BD6.toInt())

    init {
        setBackgroundColor(0xFF0A0A0C.toInt())
        visibility = GONE

        val col = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
        }
        logo = Logo(ctx, if (compact) 56 else 96)
        ring = FrameLayout(ctx).apply {
            background = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(0xFF0D3338.toInt())
            }
            // Ring diameter, which is also used below for the ring's own layout size so the oval
            // stays a circle.
            val s = ctx.dp(if (compact) 92 else 160)
            val inner = View(ctx).apply {
                background = GradientDrawable().apply {
                    shape = GradientDrawable.OVAL
                    setColor(0xFF1C1C20.toInt())
                }
            }
            // The inner disc is the diameter minus twice the rim width, e.g. 160dp - 2×22dp =
            // 116dp normally and 92dp - 2×12dp = 68dp compact, leaving a coloured rim around it.
            addView(inner, FrameLayout.LayoutParams(s - ctx.dp(if (compact) 12 else 22) * 2, s - ctx.dp(if (compact) 12 else 22) * 2, Gravity.CENTER))
            addView(
                logo,
                FrameLayout.LayoutParams(
                    ctx.dp(if (compact) 56 else 96),
                    ctx.dp(if (compact) 56 else 96),
                    Gravity.CENTER,
                ),
            )
        }
        col.addView(ring, LinearLayout.LayoutParams(ctx.dp(if (compact) 92 else 160), ctx.dp(if (compact) 92 else 160)))

        name = ctx.text("", if (compact) 18f else 30f, cyan, true).apply {
            letterSpacing = 0.14f
            isAllCaps = true
            setShadowLayer(18f, 0f, 0f, 0xCC00E5FF.toInt())
        }
        live = ctx.text("", if (compact) 12f else 15f, purple).apply {
            setShadowLayer(12f, 0f, 0f, 0x99A259FF.toInt())
        }
        song = ctx.text("", if (compact) 14f else 22f, Color.WHITE, true)
        barName = ctx.text("", if (compact) 13f else 18f, cyan, true).apply {
            letterSpacing = 0.14f
            isAllCaps = true
            setShadowLayer(18f, 0f, 0f, 0xCC00E5FF.toInt())
        }
        name.gravity = Gravity.CENTER
        live.gravity = Gravity.CENTER
        song.gravity = Gravity.CENTER

        col.addView(name, LinearLayout.LayoutParams(WRAP, WRAP).apply { topMargin = ctx.dp(if (compact) 6 else 16) })
        col.addView(live)

        // equalizer
        val eq = LinearLayout(ctx).apply { gravity = Gravity.CENTER_VERTICAL }
        // Bar width and full bar height; each bar animates between a quarter of bh and bh.
        val bw = ctx.dp(if (compact) 6 else 11)
        val bh = ctx.dp(if (compact) 30 else 62)
        for (i in 0 until 16) {
            // bars 8..10 all take the last color, the rest cycle through the palette
            val rainbow = i in 8..10
            val c: Int = if (rainbow) barColors[3] else barColors[i % 4]
            val v = View(ctx).apply {
                background = GradientDrawable().apply {
                    setColor(c)
                    cornerRadius = bw / 2f
                }
            }
            // Every bar starts at a quarter of full height, the low end of its animation range.
            eq.addView(v, LinearLayout.LayoutParams(bw, bh / 4).apply { marginEnd = ctx.dp(if (compact) 4 else 7) })
            bars.add(v)
        }
        // The container is fixed at full bar height, so bars growing about its vertical centre
        // never resize it or push the song title down.
        col.addView(eq, LinearLayout.LayoutParams(WRAP, bh).apply { topMargin = ctx.dp(if (compact) 6 else 14) })
        if (!compact) {
            val now = ctx.text("♪   N O W   P L A Y I N G   ♪", 13f, 0xFF8B2CFF.toInt()).apply { gravity = Gravity.CENTER }
            col.addView(now, LinearLayout.LayoutParams(WRAP, WRAP).apply { topMargin = ctx.dp(14) })
        }
        col.addView(song, LinearLayout.LayoutParams(MATCH, WRAP).apply {
            topMargin = ctx.dp(if (compact) 4 else 6)
            marginStart = ctx.dp(16)
            marginEnd = ctx.dp(16)
        })
        // The bottom margin lifts the centred column away from the ticker anchored at the bottom.
        addView(col, LayoutParams(MATCH, WRAP, Gravity.CENTER).apply { bottomMargin = ctx.dp(if (compact) 34 else 60) })

        // broadcast ticker bar at bottom
        val ticker = LinearLayout(ctx).apply {
            gravity = Gravity.CENTER_VERTICAL
            setBackgroundColor(0xFF06070D.toInt())
            setPadding(ctx.dp(18), ctx.dp(if (compact) 6 else 12), ctx.dp(18), ctx.dp(if (compact) 6 else 12))
        }
        val pill = ctx.text("🔴 LIVE", if (compact) 11f else 16f, Color.WHITE, true).apply {
            background = ctx.round(0xFFE02424.toInt(), 6)
            setPadding(ctx.dp(10), ctx.dp(4), ctx.dp(10), ctx.dp(4))
            typeface = Typeface.DEFAULT_BOLD
        }
        ticker.addView(pill)
        // Zero width with weight 1 lets the station name take all width the pill leaves.
        ticker.addView(barName, LinearLayout.LayoutParams(0, WRAP, 1f).apply { marginStart = ctx.dp(16) })
        addView(ticker, LayoutParams(MATCH, WRAP, Gravity.BOTTOM))

        for ((i, v) in bars.withIndex()) {
            val a = ValueAnimator.ofInt(bh / 4, bh).apply {
                // Duration and delay are spread by index so the bars move out of step, e.g. bar 3
                // runs 520 + (411 % 380) = 551 ms after a 213 ms delay, and bar 0 runs 520 ms with
                // no delay.
                duration = (520 + (i * 137) % 380).toLong()
                repeatMode = ValueAnimator.REVERSE
                repeatCount = ValueAnimator.INFINITE
                interpolator = AccelerateDecelerateInterpolator()
                startDelay = ((i * 71) % 400).toLong()
                addUpdateListener { va ->
                    v.layoutParams = v.layoutParams.apply { height = va.animatedValue as Int }
                    v.requestLayout()
                }
            }
            anims.add(a)
        }
    }

    /**
     * The station name feeds the logo, both labels and the live line, and the song is cleared so
     * the previous station's title does not linger.
     */
    fun bind(s: JSONObject) {
        logo.set(s.s("stream_icon"), s.s("name"))
        name.text = s.s("name")
        barName.text = s.s("name")
        live.text = "📻 ${s.s("name")} Live Now"
        song.text = ""
    }

    fun setSong(t: String) {
        // Blank titles are ignored, so the last real title stays on screen.
        if (t.isNotBlank()) song.text = t
    }

    fun show(on: Boolean) {
        // Visibility is set before playing because playing starts animation only when the view is
        // visible.
        visibility = if (on) VISIBLE else GONE
        playing(on)
    }

    fun playing(on: Boolean) {
        // A call with on = true while the view is hidden falls into the cancel branch.
        if (on && visibility == VISIBLE) {
            // Animators that are already started are skipped, so running bars keep their phase
            // instead of restarting.
            anims.forEach { if (!it.isStarted) it.start() }
            if (pulse == null) {
                pulse = ValueAnimator.ofFloat(1f, 1.06f).apply {
                    duration = 1200
                    repeatMode = ValueAnimator.REVERSE
                    repeatCount = ValueAnimator.INFINITE
                    // Scales the ring between 100% and 106% every 1.2 s.
                    addUpdateListener { va -> (va.animatedValue as Float).let { ring.scaleX = it; ring.scaleY = it } }
                    start()
                }
            }
        } else {
            // Cancel stops the bars and ring at their current size until the next start.
            anims.forEach { it.cancel() }
            pulse?.cancel()
            pulse = null
        }
    }
}
