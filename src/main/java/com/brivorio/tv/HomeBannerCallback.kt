/*
 * Callback that fills the banner and head with the JSON reply, but only while the banner is still
 * attached.
 */
package com.brivorio.tv

import android.widget.LinearLayout
import org.json.JSONObject

class HomeBannerCallback(
    private val banner: LinearLayout,
    private val m: MainActivity,
    private val head: LinearLayout
) : (JSONObject) -> Unit {
    override fun invoke(j: JSONObject) {
        if (banner.isAttachedToWindow) m.fillBanner(banner, head, j)
    }
}
