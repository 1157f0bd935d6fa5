/*
 * Error callback for loading a show's episodes: it ignores the exception and puts a fixed retry
 * message in the meta text.
 */
package com.brivorio.tv

import android.widget.TextView

class ShowScreenError(private val meta: TextView) : (Exception) -> Unit {
    override fun invoke(e: Exception) {
            meta.text = "Couldn't load the episodes. Go back and try again."
    }
}
