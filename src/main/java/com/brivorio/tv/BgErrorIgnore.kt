package com.brivorio.tv

/**
 * An exception handler that discards the error without any action.
 */
internal object BgErrorIgnore : (Exception) -> Unit {
    override fun invoke(e: Exception) {
    }
}
