/*
 * A singleton no-argument function that performs no action when invoked.
 */
package com.brivorio.tv

internal object AccountFmtNoop : () -> Unit {
    override fun invoke() {}
}
