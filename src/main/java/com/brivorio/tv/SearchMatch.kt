package com.brivorio.tv

import org.json.JSONObject

/** Search filter: the name contains the lowercased query and the item's
 *  category is not in the hidden set. */
internal class SearchMatch(private val q: String, private val hidden: Set<String>) : (JSONObject) -> Boolean {
    /**
     * q must already be lowercased, since only the name is lowercased here.
     */
    override fun invoke(x: JSONObject): Boolean =
        s(x, "name").lowercase().contains(q) && !hidden.contains(s(x, "category_id"))
}
