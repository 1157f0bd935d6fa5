package com.brivorio.tv

import android.widget.TextView

class MainActivityShowUpdate51(private val status: TextView, private val v: String, private val bar: Bar) : (Int) -> Unit {
    override fun invoke(pct: Int) {
            status.text = "Downloading STREAMBOX TV $v…  $pct%"
            bar.setProgress(pct * 10)
    }
}
