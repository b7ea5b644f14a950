/*
 * Holds the known pedal types in a read-only list.
 */
package com.fentatec.neuromultiplatform.domain.entities

import kotlinx.collections.immutable.ImmutableList

data class PedalCatalog(
    val pedalTypes: ImmutableList<PedalType>
)
