package com.brivorio.tv

object MainActivitySignIn321 : () -> Unit {
    override fun invoke() {}
}
