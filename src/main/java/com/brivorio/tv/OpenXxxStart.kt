package com.brivorio.tv

/** Opens the XXX screen. */
internal class OpenXxxStart(private val activity: MainActivity) : () -> Unit {
    /**
     * Only delegates, so the screen opener can be passed as () -> Unit.
     */
    override fun invoke() {
        activity.xxxScreen()
    }
}
