package com.brivorio.tv

import android.widget.TextView

/**
 * Asks the activity for a new PIN, handing it a PinSavedAction for this button.
 */
internal class ChangePinAction(private val activity: MainActivity, private val pinBtn: TextView) : () -> Unit {
    override fun invoke() {
        activity.newPin(PinSavedAction(pinBtn, activity))
    }
}
