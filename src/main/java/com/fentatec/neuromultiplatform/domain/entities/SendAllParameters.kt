/*
 * Pairs a bit size with a bit index as one value.
 */
package com.fentatec.neuromultiplatform.domain.entities

data class SendAllParameters(
    val bitSize: Int,
    val bitIndex: Int
)
