package com.brivorio.tv

/**
 * Action that opens the LIVE folders screen with carib set to true.
 */
class HomeLiveFoldersAction(
    private val m: MainActivity
) : () -> Unit {
    override fun invoke() = m.foldersScreen(Mode.LIVE, carib = true)
}
