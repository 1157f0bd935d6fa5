package com.brivorio.tv

/**
 * Action that opens the LIVE folders screen with true as its second argument.
 */
class HomeRecentAction(
    private val m: MainActivity
) : () -> Unit {
    override fun invoke() = m.foldersScreen(Mode.LIVE, true)
}
