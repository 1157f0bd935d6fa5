/*
 * A shared no-argument callback that does nothing when invoked.
 */
package com.brivorio.tv

object MoviesLoadedNoOp : () -> Unit {
    override fun invoke() {}
}
