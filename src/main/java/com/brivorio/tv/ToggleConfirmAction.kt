package com.brivorio.tv

/**
 * Runs the wrapped action only when confirmation comes back true.
 */
internal class ToggleConfirmAction(private val go: () -> Unit) : (Boolean) -> Unit {
    override fun invoke(confirmed: Boolean) {
        if (confirmed) go()
    }
}
