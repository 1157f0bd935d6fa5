/*
 * Handles the "Later" choice. A forced update closes the app. Otherwise it stores the skipped
 * version and a deadline 12 hours ahead in preferences, then closes the update view.
 */
package com.brivorio.tv

import android.content.Context

class UpdateLaterAction(private val force: Boolean, private val activity: MainActivity, private val version: String) : () -> Unit {
    override fun invoke() {
            if (force) { activity.finish(); return }
            activity.getSharedPreferences("brivorio", Context.MODE_PRIVATE).edit()
                .putString("upd_later_v", version)
                .putLong("upd_later_until",
                    System.currentTimeMillis() + 12 * 60 * 60 * 1000L).apply()
            activity.closeUpdate() //"Later" = ask me in 12h
    }
}
