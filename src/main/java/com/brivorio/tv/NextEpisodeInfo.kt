/*
 * Fetches get_series_info for the series_id read from the episode object e.
 */
package com.brivorio.tv

import org.json.JSONObject

internal class NextEpisodeInfo(private val api: Api, private val e: JSONObject) : () -> Any? {
    override fun invoke(): Any? = api.obj(mapOf("action" to "get_series_info", "series_id" to s(e, "series_id")))
}
