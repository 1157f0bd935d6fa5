/*
 * Compares strings as integers; non-numeric strings count as 0.
 */
package com.brivorio.tv

internal class NextEpisodeOrder : Comparator<Any?> {
    override fun compare(o1: Any?, o2: Any?): Int = compareValues((o1 as String).toIntOrNull() ?: 0, (o2 as String).toIntOrNull() ?: 0)
}
