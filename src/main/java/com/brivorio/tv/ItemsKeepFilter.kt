/*
 * Filter for items by mode. A null radio, or any mode other than LIVE, skips the radio check. When
 * carib is set, the item must also pass isCarib.
 */
package com.brivorio.tv

import org.json.JSONObject

class ItemsKeepFilter(
    private val radio: Boolean?,
    private val mode: Mode,
    private val m: MainActivity,
    private val carib: Boolean
) : (JSONObject) -> Boolean {
    override fun invoke(it: JSONObject) = (radio == null || mode != Mode.LIVE || m.isRadio(it) == radio) && (!carib || m.isCarib(it))
}
