package com.brivorio.tv

/**
 * Action that opens the channels screen on the "fav" folder.
 */
class HomeFavoritesAction(
    private val m: MainActivity
) : () -> Unit {
    override fun invoke() = m.channelsScreen("fav", "Favorites")
}
