/*
 * Deferred action that opens the posters screen for folder f.first in the given mode.
 */
package com.brivorio.tv

internal class FolderPostersAction(
    private val m: MainActivity,
    private val mode: Mode,
    private val f: Triple<String, String, Int>,
    private val name: String
) : () -> Unit {
    override fun invoke() = m.postersScreen(mode, f.first, name)
}
