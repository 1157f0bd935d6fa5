/*
 * Handles one renewal-check reply. If the plan has not ended and its expiry is later than the old
 * one, it closes the update view, thanks the user and signs in again quietly with the stored
 * login. Otherwise it posts the poll again 15 seconds later.
 */
package com.brivorio.tv

import android.view.View
import org.json.JSONObject

class RenewalPollReply(private val v: View, private val oldExp: Long, private val activity: MainActivity, private val poll: RenewalPoll) : (JSONObject) -> Unit {
    override fun invoke(d: JSONObject) {
            // If the view is detached, neither branch runs and nothing is posted again, so the
            // polling loop stops here.
            if (!v.isAttachedToWindow) return
            if (!d.optBoolean("ended") && d.optLong("exp") > oldExp) {
                //paid → log in fresh
                activity.closeUpdate()
                activity.toast("Payment received. Thank you! " +
                        "Your plan is renewed ✓")
                activity.signIn(activity.store.user, activity.store.pass,
                    quiet = true)
            } else activity.main.postDelayed(poll, 15000)
    }
}
