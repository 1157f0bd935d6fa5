/*
 * When an update download fails, this shows the reason, reveals the buttons and turns the go
 * button into a focused "Try again".
 */
package com.brivorio.tv

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

class UpdateFailedAction(private val status: TextView, private val btns: LinearLayout, private val go: TextView) : (String) -> Unit {
    override fun invoke(why: String) {
            status.text = "The download stopped ($why)."
            btns.visibility = View.VISIBLE
            go.text = "Try again"
            go.requestFocus()
    }
}
