/*
 * Immutable value pairing a name with integer address, size and checksum fields.
 */
package com.fentatec.neuromultiplatform.domain.entities

data class FlashInfo(
    val address: Int,
    val size: Int,
    val checksum: Int,
    val name: String
)
