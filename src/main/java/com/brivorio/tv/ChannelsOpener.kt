/*
 * Opens the channels screen for the stored category id and name.
 */
package com.brivorio.tv

internal class ChannelsOpener(private val activity: MainActivity, private val id: String, private val name: String) : () -> Unit { override fun invoke() = activity.channelsScreen(id, name) }
