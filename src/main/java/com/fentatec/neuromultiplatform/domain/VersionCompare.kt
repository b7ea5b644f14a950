package com.fentatec.neuromultiplatform.domain

/**
 * Compares dotted versions part by part as numbers ("1.10" > "1.9"); a missing or non-numeric part
 * counts as 0. Negative, zero or positive like compareTo.
 */
fun compareVersionStrings(first: String, second: String): Int {
    val a = first.split('.').map { it.trim().toIntOrNull() ?: 0 }
    val b = second.split('.').map { it.trim().toIntOrNull() ?: 0 }
    for (i in 0 until maxOf(a.size, b.size)) {
        val c = a.getOrElse(i) { 0 }.compareTo(b.getOrElse(i) { 0 })
        if (c != 0) return c
    }
    return 0
}
