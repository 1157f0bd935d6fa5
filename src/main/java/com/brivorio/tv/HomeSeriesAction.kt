package com.brivorio.tv

/**
 * Action that opens the folders screen in SERIES mode.
 */
class HomeSeriesAction(
    private val m: MainActivity
) : () -> Unit {
    override fun invoke() = m.foldersScreen(Mode.SERIES)
}
