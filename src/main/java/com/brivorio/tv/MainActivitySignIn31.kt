package com.brivorio.tv

object MainActivitySignIn31 : () -> Unit {
    override fun invoke() {}
}
