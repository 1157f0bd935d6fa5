package com.brivorio.tv

import org.json.JSONObject

/**
 * Sorts JSON objects by "at" descending; optLong treats missing or non-numeric values as 0, so
 * they come after positive times.
 */
class RecentFirstComparator : Comparator<Any> {
    override fun compare(a: Any, b: Any): Int {
                    val aa = (a as JSONObject).optLong("at")
                    val bb = (b as JSONObject).optLong("at")
                    return bb.compareTo(aa) // most-recent first
    }
}
