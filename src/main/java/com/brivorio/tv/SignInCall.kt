/*
 * Background work for sign-in that returns whatever api.login() returns.
 */
package com.brivorio.tv

class SignInCall(private val api: Api) : () -> Any? {
    override fun invoke(): Any? {
            return api.login()
    }
}
