/*
 * Produces random string identifiers; each ID is 35 characters long (4 groups of 8 plus 3 dashes).
 */
package com.fentatec.neuromultiplatform.infrastructure.analytics

import kotlin.random.Random

fun generateUniqueID(): String {
    // Four random alphanumeric groups of 8 characters, joined by dashes
    val randomPart1 = generateRandomString(8)
    val randomPart2 = generateRandomString(8)
    val randomPart3 = generateRandomString(8)
    val randomPart4 = generateRandomString(8)
    return "$randomPart1-$randomPart2-$randomPart3-$randomPart4"
}

private fun generateRandomString(length: Int): String {
    val allowedChars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"
    // Each position picks one of 62 characters uniformly; a length of zero or less gives an empty
    // string because the range is empty.
    return (1..length)
        .map { allowedChars[Random.nextInt(allowedChars.length)] }
        .joinToString("")
}
