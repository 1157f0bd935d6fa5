/*
 * Opens the posters screen for the given mode, category id and name.
 */
package com.brivorio.tv

internal class PostersOpener(private val activity: MainActivity, private val mode: Mode, private val id: String, private val name: String) : () -> Unit { override fun invoke() = activity.postersScreen(mode, id, name) }
