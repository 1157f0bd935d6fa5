package com.brivorio.tv

/**
 * Formats a programme as hm of its start, spaces, then its title.
 */
internal object ProgLabelFormatter : (Prog) -> CharSequence {
    override fun invoke(it: Prog): CharSequence = "${hm(it.start)}    ${it.title}"
}
