/*
 * Pairs an info string with the immutable list of store pedals under it.
 */
package com.fentatec.neuromultiplatform.domain.entities

import kotlinx.collections.immutable.ImmutableList

data class StorePedalGrouped(
    val storePedalInfo: String,
    val storePedals: ImmutableList<StorePedal>
)
