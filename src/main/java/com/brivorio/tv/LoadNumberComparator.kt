/*
 * Comparator that orders JSON items by the integer in their "num" field.
 */
package com.brivorio.tv

import kotlin.comparisons.compareValues
import org.json.JSONObject

class LoadNumberComparator : Comparator<JSONObject> {
    /**
     * A missing or non-numeric "num" counts as 0, so those items sort together with any explicit
     * 0.
     */
    override fun compare(x: JSONObject, y: JSONObject) = compareValues(x.s("num").toIntOrNull() ?: 0, y.s("num").toIntOrNull() ?: 0)
}
