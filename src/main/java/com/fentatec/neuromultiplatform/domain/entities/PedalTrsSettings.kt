/*
 * Plain value of two inversion flags and a volume float, compared by value.
 */
package com.fentatec.neuromultiplatform.domain.entities

data class PedalTrsSettings(
    val phaseInvert: Boolean,
    val channelInvert: Boolean,
    val volume: Float
)
