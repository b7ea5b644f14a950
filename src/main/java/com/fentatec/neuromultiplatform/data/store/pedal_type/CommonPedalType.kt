/*
 * Holds one pedal type's catalogue data in immutable form: names, images, colour, sort order,
 * editor, supported connection types, product id, preset slots, and an optional burn-preset
 * address map and raw JSON.
 */
package com.fentatec.neuromultiplatform.data.store.pedal_type

import com.fentatec.neuromultiplatform.data.editor.NewEditor
import com.fentatec.neuromultiplatform.domain.entities.PedalType
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.ImmutableMap

/**
 * Only presetSlotsAmount, burnPresetAddressMap and json may be null; copy() shares the immutable
 * collections rather than duplicating them.
 */
data class CommonPedalType(
    val id: String,
    val name: String,
    val shortName: String,
    val effectName: String,
    val sortOrder: Int,
    val isNewPedal: Boolean,
    val imageUrl: String,
    val smallImageUrl: String,
    val color: String,
    val editor: NewEditor,
    val availableConnectionTypes: ImmutableList<PedalType.ConnectionType>,
    val productId: Int,
    val presetSlotsAmount: Int?,
    val defaultPresetSlotsName: ImmutableList<String>,
    val burnPresetAddressMap: ImmutableMap<Int, Int>?,
    val json: String?,
)
