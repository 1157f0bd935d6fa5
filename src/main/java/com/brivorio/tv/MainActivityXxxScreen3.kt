/*
 * Wraps a stored no-argument action as a callable function object.
 */
package com.brivorio.tv

class MainActivityXxxScreen3(private val fill: () -> Unit) : () -> Unit {
    /**
     * Each call runs the stored action again.
     */
    override fun invoke() = fill()
}
