package com.brivorio.tv

import android.widget.TextView

/** Paints a login error red. */
internal class LoginErrorSink(private val err: TextView) : (String) -> Unit {
    /**
     * Sets the colour on every call, before the error text is shown.
     */
    override fun invoke(e: String) { err.setTextColor(RED); err.text = e }
}
