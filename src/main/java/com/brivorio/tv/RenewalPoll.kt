/*
 * Runs one renewal check while its view is still attached, passing a reply that can post this same
 * poll again.
 */
package com.brivorio.tv

import android.view.View

class RenewalPoll(private val v: View, private val activity: MainActivity, private val oldExp: Long) : Runnable {
    override fun run() {
                if (!v.isAttachedToWindow) return
                activity.renewCheck(RenewalPollReply(v, oldExp, activity, this))
    }
}
