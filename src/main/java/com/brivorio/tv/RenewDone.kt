/*
 * Calls done with the result only if its ok flag is true.
 */
package com.brivorio.tv

import org.json.JSONObject

internal class RenewDone(private val done: (JSONObject) -> Unit) : (Any?) -> Unit {
    override fun invoke(v: Any?) {
        val o = v as JSONObject
        if (o.optBoolean("ok")) done(o)
    }
}
