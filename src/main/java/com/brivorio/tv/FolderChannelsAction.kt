/*
 * Deferred action that opens the channels screen for the folder id in f.first. It passes the given
 * name and the radio and carib flags.
 */
package com.brivorio.tv

class FolderChannelsAction(
    private val m: MainActivity,
    private val f: Triple<String, String, Int>,
    private val name: String,
    private val radio: Boolean,
    private val carib: Boolean
) : () -> Unit {
    override fun invoke() {
        m.channelsScreen(f.first, name, radio = radio, carib = carib)
    }
}
