package com.brivorio.tv

/** Default action of the login screen's "Go": does nothing. */
internal object LoginGoNoOp : () -> Unit {
    /**
     * Empty body, so pressing Go with this action has no effect.
     */
    override fun invoke() {}
}
