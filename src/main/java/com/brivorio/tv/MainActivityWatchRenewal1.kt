package com.brivorio.tv

import android.view.View

class MainActivityWatchRenewal1(private val v: View, private val activity: MainActivity, private val oldExp: Long) : Runnable {
    override fun run() {
                if (!v.isAttachedToWindow) return
                activity.renewCheck(MainActivityWatchRenewal1Run1(v, oldExp, activity, this))
    }
}
