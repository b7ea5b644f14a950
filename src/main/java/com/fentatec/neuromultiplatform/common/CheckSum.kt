package com.fentatec.neuromultiplatform.common

/**
 * Appends one checksum byte, the sum of all bytes cut to 8 bits: 0x10, 0xF5 gives 0x10, 0xF5, 0x05.
 */
fun ByteArray.addCheckSum(): ByteArray = this + sumOf { it.toInt() and 0xFF }.toByte()
