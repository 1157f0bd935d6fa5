package com.brivorio.tv

/**
 * Update-check failure handler: shows a retry toast unless silent; the exception goes uninspected.
 */
internal class UpdateErrorAction(private val silent: Boolean, private val activity: MainActivity) : (Exception) -> Unit {
    override fun invoke(e: Exception) {
            if (!silent) activity.toast("Couldn't check for updates right now. Try again in a moment.")
        }
}
