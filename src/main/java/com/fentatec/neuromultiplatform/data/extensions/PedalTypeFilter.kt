package com.fentatec.neuromultiplatform.data.extensions

import com.fentatec.neuromultiplatform.data.parse.entity.ParseField
import com.fentatec.neuromultiplatform.data.parse.entity.ParseFilterFields
import com.fentatec.neuromultiplatform.domain.entities.PedalType
import kotlinx.collections.immutable.ImmutableList

/**
 * Keeps presets of the selected product ids; with showCompatiblePedals, only those of the user's
 * pedal types (all of them when none is selected). Adds nothing when neither applies.
 */
fun ParseFilterFields.addPedalTypeFilter(
    showCompatiblePedals: Boolean,
    pedalTypes: ImmutableList<PedalType>,
    selectedPedalTypes: ImmutableList<Int>,
) {
    val compatible = pedalTypes.map { it.productId }
    val ids = when {
        !showCompatiblePedals -> selectedPedalTypes
        selectedPedalTypes.isEmpty() -> compatible
        else -> selectedPedalTypes.filter { it in compatible }
    }
    if (showCompatiblePedals || ids.isNotEmpty()) addFieldIn(ParseField.PRODUCT_ID, ids)
}
