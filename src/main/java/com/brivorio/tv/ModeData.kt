package com.brivorio.tv

import org.json.JSONObject

/** Everything a mode needs, cached: categories, items, and quick indexes. */
class ModeData(
    val cats: List<JSONObject>,
    val items: List<JSONObject>,
    val idKey: String,
) {
    val byId = HashMap<String, JSONObject>()
    val byCat = LinkedHashMap<String, MutableList<JSONObject>>()
    init {
        for (it in items) {
            // A duplicate id keeps the last item; byCat keeps every item, grouped in first-seen
            // category order.
            byId[it.s(idKey)] = it
            byCat.getOrPut(it.s("category_id")) { mutableListOf() }.add(it)
        }
    }
}
