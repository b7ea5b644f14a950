/*
 * Pairs an affected control id and effect type with a Long-to-Long value map.
 */
package com.fentatec.neuromultiplatform.data.editor

data class Effect(
    val affectedControlId: String,
    val effectType: EffectType,
    val valueMap: Map<Long, Long>,
)
