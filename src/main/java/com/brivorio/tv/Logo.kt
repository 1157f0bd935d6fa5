/*
 * Shows a channel logo as a square tile, with a text view of the name's initials under an image
 * view and both filling the frame. set() first shows the initials on the name's palette colour.
 * For a URL starting with "http", it then has Coil load the image into the top view. On success
 * the ground switches and the initials clear; on failure the image hides so the initials stay.
 */
package com.brivorio.tv

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import coil.Coil
import coil.request.ErrorResult
import coil.request.ImageRequest
import coil.request.SuccessResult

// ══ Channel logo view: initials on a colour ground, image overlaid when it loads ══

class Logo(ctx: Context, sizeDp: Int) : FrameLayout(ctx) {
    private val initialsView = text(ctx, "", 12f, Color.WHITE, true).apply {
        gravity = Gravity.CENTER
    }
    private val img = ImageView(ctx).apply { scaleType = ImageView.ScaleType.FIT_CENTER }

    init {
        layoutParams = LinearLayout.LayoutParams(dp(ctx, sizeDp), dp(ctx, sizeDp))
        addView(initialsView, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        addView(img, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        clipToOutline = true
    }

    fun set(url: String, name: String) {
        initialsView.text = initials(name)
        background = round(context, colorFor(name), 10)
        // Clearing the old drawable first stops a reused view from showing the previous channel's
        // logo while the new one loads.
        img.setImageDrawable(null)
        if (url.startsWith("http")) {
            img.visibility = View.VISIBLE
            val loader = Coil.imageLoader(img.context)
            val req = ImageRequest.Builder(img.context).data(url).target(img).crossfade(false)
                .listener(object : ImageRequest.Listener {
                    override fun onSuccess(request: ImageRequest, result: SuccessResult) {
                        background = round(context, CARD2, 10); initialsView.text = ""
                    }
                    // Only the image view is hidden here, so the initials and colour set above
                    // show through.
                    override fun onError(request: ImageRequest, result: ErrorResult) {
                        img.visibility = View.GONE
                    }
                }).build()
            loader.enqueue(req)
        } else {
            img.visibility = View.GONE
        }
    }
}
