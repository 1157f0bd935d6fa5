package com.brivorio.tv

/** Default action of the search screen: does nothing. */
internal object SearchNoOp : () -> Unit { override fun invoke() {} }
