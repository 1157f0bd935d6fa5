package com.brivorio.tv

import java.io.File

// hands the downloaded file on to the caller's callback
internal class DownloadDoneAction(private val done: (File) -> Unit) : (Any?) -> Unit {
    /**
     * A null or non-File result throws here instead of reaching done.
     */
    override fun invoke(result: Any?) { done(result as File) }
}
