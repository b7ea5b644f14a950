/*
 * Parses a dot-separated numeric version once, when the object is built, and compares it part by
 * part as numbers, so "1.10" sorts above "1.9".
 */
package com.fentatec.neuromultiplatform.common

import kotlin.math.max

/**
 * Compares dot-separated version strings; missing parts count as 0.
 */
data class Version(val version: String) : Comparable<Version> {
    /**
     * A non-numeric part such as "1.0-rc" makes toInt throw during construction.
     */
    private val value: List<Int> = version.split(".").map { it.toInt() }

    override fun compareTo(other: Version): Int {
        val range = max(value.size, other.value.size)
        (0 until range).forEach { i ->
            val a = if (i in value.indices) value[i] else 0
            // Reading a missing part as 0 makes "1.2" and "1.2.0" compare equal.
            val b = if (i in other.value.indices) other.value[i] else 0
            if (a < b) {
                return -1
            } else if (a > b) {
                return 1
            }
        }
        return 0
    }
}
