package com.brivorio.tv

object MainActivityShowUpdateGo1 : () -> Unit {
    override fun invoke() {}
}
