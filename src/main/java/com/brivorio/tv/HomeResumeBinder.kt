package com.brivorio.tv

import android.view.View
import org.json.JSONObject

/**
 * Adapter binder that passes each resume row and its JSON entry to bindResume.
 */
class HomeResumeBinder(
    private val m: MainActivity
) : (View, JSONObject, Int) -> Unit {
    override fun invoke(v: View, e: JSONObject, i: Int) = m.bindResume(v, e)
}
