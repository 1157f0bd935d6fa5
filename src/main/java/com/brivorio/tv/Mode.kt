/*
 * Each content kind carries its display label, the category and item action strings, the JSON key
 * holding item ids, and a plural word.
 */
package com.brivorio.tv

enum class Mode(val label: String, val cats: String, val items: String, val idKey: String, val word: String) {
    LIVE("Live TV", "get_live_categories", "get_live_streams", "stream_id", "channels"),
    MOVIES("Movies", "get_vod_categories", "get_vod_streams", "stream_id", "movies"),
    SERIES("Series", "get_series_categories", "get_series", "series_id", "shows"),
}
