/*
 * Holds one programme's title, description, and start and end times.
 */
package com.brivorio.tv

data class Prog(val title: String, val desc: String, val start: Long, val end: Long)
