/*
 * A no-op callback: invoking it does nothing and returns Unit.
 */
package com.brivorio.tv

object EndedScreenAgain : () -> Unit {
    override fun invoke() = Unit
}
