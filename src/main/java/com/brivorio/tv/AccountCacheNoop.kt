/*
 * A shared no-argument callback whose invoke has an empty body.
 */
package com.brivorio.tv

internal object AccountCacheNoop : () -> Unit {
    override fun invoke() {
    }
}
