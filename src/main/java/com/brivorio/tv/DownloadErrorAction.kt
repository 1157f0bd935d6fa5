/*
 * Turns a download exception into a short reason for the failure callback: fixed phrases for
 * timeouts and unknown hosts, otherwise the message or "error".
 */
package com.brivorio.tv

import java.net.SocketTimeoutException
import java.net.UnknownHostException

internal class DownloadErrorAction(private val fail: (String) -> Unit) : (Exception) -> Unit {
    override fun invoke(e: Exception) {
                val m = when (e) {
                    is SocketTimeoutException -> "the server took too long"
                    is UnknownHostException -> "no internet"
                    else -> e.message ?: "error"
                }
                fail(m)
            }
}
