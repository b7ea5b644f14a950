/*
 * Pairs a field name with an integer size, compared by value as a data class.
 */
package com.fentatec.neuromultiplatform.data.json.model.pedal

data class BitField(
    val name: String,
    val size: Int
)
