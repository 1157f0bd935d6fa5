/*
 * Supplies one shared, stateless function object that accepts no arguments and does nothing when
 * called.
 */
package com.brivorio.tv

object LiveLoadedNoOp : () -> Unit {
    override fun invoke() {}
}
