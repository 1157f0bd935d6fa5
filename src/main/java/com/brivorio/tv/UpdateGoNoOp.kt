/*
 * A shared no-argument callback that does nothing when invoked.
 */
package com.brivorio.tv

object UpdateGoNoOp : () -> Unit {
    override fun invoke() {}
}
