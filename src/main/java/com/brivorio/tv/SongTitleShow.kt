/*
 * Shows a fetched song title only if the live item still current has the same stream id. The title
 * goes to the preview view, if there is one, and to the full-screen radio view.
 */
package com.brivorio.tv

class SongTitleShow(private val activity: MainActivity, private val id: String) : (Any?) -> Unit {
    override fun invoke(o: Any?) {
            if (activity.curLive?.let { s(it, "stream_id") } == id) {
                val t = o as String
                activity.radioPrev?.setSong(t)
                activity.radioFs.setSong(t)
            }
    }
}
