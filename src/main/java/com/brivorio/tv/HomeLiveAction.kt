package com.brivorio.tv

/**
 * Action that opens the folders screen in LIVE mode.
 */
class HomeLiveAction(
    private val m: MainActivity
) : () -> Unit {
    override fun invoke() = m.foldersScreen(Mode.LIVE)
}
