/*
 * Deferred loader: calling it returns api.epg(id) for the id it was built with.
 */
package com.brivorio.tv

class EnsureEpgLoader(
    private val api: Api,
    private val id: String
) : () -> Any? {
    override fun invoke() = api.epg(id)
}
