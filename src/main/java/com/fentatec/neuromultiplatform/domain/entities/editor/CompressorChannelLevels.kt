/*
 * Bundles three Db levels, named a, b and o, with no defaults.
 */
package com.fentatec.neuromultiplatform.domain.entities.editor

data class CompressorChannelLevels(
    val a: Db,
    val b: Db,
    val o: Db
)
