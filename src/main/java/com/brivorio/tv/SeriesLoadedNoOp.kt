/*
 * A shared no-argument callback that does nothing when invoked.
 */
package com.brivorio.tv

object SeriesLoadedNoOp : () -> Unit {
    override fun invoke() {}
}
