package com.brivorio.tv

/**
 * Action that opens the folders screen in MOVIES mode.
 */
class HomeMoviesAction(
    private val m: MainActivity
) : () -> Unit {
    override fun invoke() = m.foldersScreen(Mode.MOVIES)
}
