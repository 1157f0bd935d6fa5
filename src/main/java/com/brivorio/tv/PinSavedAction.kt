package com.brivorio.tv

import android.widget.TextView

/**
 * Resets the PIN button to its change wording and confirms with a toast.
 */
internal class PinSavedAction(private val pinBtn: TextView, private val activity: MainActivity) : () -> Unit {
    override fun invoke() {
        pinBtn.text = "🔑  Change adult PIN"
        activity.toast("New PIN saved.")
    }
}
