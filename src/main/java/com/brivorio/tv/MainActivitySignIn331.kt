package com.brivorio.tv

object MainActivitySignIn331 : () -> Unit {
    override fun invoke() {}
}
