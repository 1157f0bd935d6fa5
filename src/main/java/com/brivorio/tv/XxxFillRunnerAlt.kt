/*
 * Wraps a fill callback so it can be passed as a plain function.
 */
package com.brivorio.tv

internal class XxxFillRunnerAlt(private val fill: () -> Unit) : () -> Unit { override fun invoke() = fill() }
