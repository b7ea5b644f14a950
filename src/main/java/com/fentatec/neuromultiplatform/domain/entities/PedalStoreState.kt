/*
 * Groups store details with two immutable preset lists; data class equality compares all three
 * fields.
 */
package com.fentatec.neuromultiplatform.domain.entities

import kotlinx.collections.immutable.ImmutableList

data class PedalStoreState(
    val pedalStoreDetails: PedalStoreDetails,
    val popularPresets: ImmutableList<Preset>,
    val enginePresets: ImmutableList<Preset>,
)
