package com.brivorio.tv

class MainActivitySignIn2(private val api: Api) : () -> Any? {
    override fun invoke(): Any? {
            return api.login()
    }
}
