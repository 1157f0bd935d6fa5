/*
 * Shows the download percent in the status text and the bar, scaling pct by 10, so 45% sets the
 * progress to 450.
 */
package com.brivorio.tv

import android.widget.TextView

class UpdateProgressAction(private val status: TextView, private val version: String, private val bar: Bar) : (Int) -> Unit {
    override fun invoke(pct: Int) {
            status.text = "Downloading STREAMBOX TV $version…  $pct%"
            bar.setProgress(pct * 10)
    }
}
