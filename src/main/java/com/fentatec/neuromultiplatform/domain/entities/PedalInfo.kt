/*
 * Holds the descriptive and hardware metadata for one pedal as an immutable value. PedalInfoKt
 * converts it to a PedalType or builds a placeholder for an unknown product id.
 */
package com.fentatec.neuromultiplatform.domain.entities

import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.ImmutableMap

/**
 * presetSlotsAmount and burnPresetAddressMap may be null. The collection fields use kotlinx
 * read-only immutable types.
 */
data class PedalInfo(
    val id: String,
    val name: String,
    val shortName: String,
    val sortOrder: Int,
    val isNewPedal: Boolean,
    val effectName: String,
    val imageUrl: String,
    val smallImageUrl: String,
    val color: String,
    val productId: Int,
    val availableConnectionTypes: ImmutableList<PedalType.ConnectionType>,
    val presetSlotsAmount: Int?,
    val defaultPresetSlotsName: ImmutableList<String>,
    val burnPresetAddressMap: ImmutableMap<Int, Int>?,
)
