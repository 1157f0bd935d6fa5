/*
 * Fills the host frame with the ended-state content built from a JSON reply. If the reply's kind
 * is reseller or it has no url, the host shows a centred renewal instruction. Otherwise it shows a
 * renewal card and starts watchRenewal.
 */
package com.brivorio.tv

import android.view.Gravity
import android.widget.FrameLayout
import org.json.JSONObject

class EndedScreenCallback(
    private val host: FrameLayout,
    private val m: MainActivity
) : (JSONObject) -> Unit {
    override fun invoke(j: JSONObject) {
        // If the host is no longer attached, the callback returns before touching any views.
        if (!host.isAttachedToWindow) return
        host.removeAllViews()
        val kind = j.s("kind")
        val url = j.s("url")
        // When the url is empty, the text is shown whatever the kind, because there is nothing for
        // a renewal card to point to.
        if (kind == "reseller" || url.isEmpty()) host.addView(m.text("Contact the person you bought from to renew. Then press \"check again\".", 16f, FG, false, 3).apply { gravity = Gravity.CENTER }, FrameLayout.LayoutParams(m.dp(560), FrameLayout.LayoutParams.WRAP_CONTENT))
        else {
            host.addView(m.renewCard(j, if (kind == "trial") "Scan to choose a plan" else "Scan to renew"))
            // optLong gives 0 when "exp" is missing.
            m.watchRenewal(host, j.optLong("exp"))
        }
    }
}
