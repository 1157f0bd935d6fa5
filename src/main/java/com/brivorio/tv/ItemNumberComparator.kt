package com.brivorio.tv

import kotlin.comparisons.compareValues
import org.json.JSONObject

// sorts by channel number; a missing or non-numeric number counts as 0
class ItemNumberComparator : Comparator<JSONObject> {
    /**
     * Values beyond Int range also parse to null and sort as 0.
     */
    override fun compare(x: JSONObject, y: JSONObject) = compareValues(x.s("num").toIntOrNull() ?: 0, y.s("num").toIntOrNull() ?: 0)
}
