/*
 * A callback that refreshes the adult label from its supplier, then shows a toast saying the
 * section is open.
 */
package com.brivorio.tv

import android.widget.TextView

internal class AdultOpenAction(private val adult: TextView, private val adultLabel: () -> String, private val activity: MainActivity) : () -> Unit {
    override fun invoke() {
        adult.text = adultLabel()
        activity.toast("🔞 XXX is open until you close the app.")
    }
}
