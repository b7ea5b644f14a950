/*
 * Groups a compressor's colour, Db threshold, knee width and input level with its ratio, while
 * Mode switches between compressing and expanding.
 */
package com.fentatec.neuromultiplatform.domain.entities.editor

data class Compressor(
    val color: String,
    val threshold: Db,
    val ratio: Float,
    val softKneeWidth: Db,
    val mode: Mode,
    val inputLevel: Db
) {
    enum class Mode {
        COMPRESSOR,
        EXPANDER
    }
}
