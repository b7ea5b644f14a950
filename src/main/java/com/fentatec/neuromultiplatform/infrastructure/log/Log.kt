/*
 * Holds a shared Kermit logger and a hex helper; bytes 0x0A, 0xFF print as "0a, ff".
 */
package com.fentatec.neuromultiplatform.infrastructure.log

import co.touchlab.kermit.Logger

val logger = Logger.withTag("Neuro2.0")

fun ByteArray.toHexString(): String =
    toUByteArray().joinToString { it.toString(16).padStart(2, '0') }
