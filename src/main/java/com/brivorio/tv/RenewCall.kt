/*
 * Returns the api's renew result as an untyped value.
 */
package com.brivorio.tv

internal class RenewCall(private val api: Api) : () -> Any? {
    override fun invoke(): Any? = api.renew()
}
