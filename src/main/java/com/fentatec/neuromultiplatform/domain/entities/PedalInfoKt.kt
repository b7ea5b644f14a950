/*
 * Converts PedalInfo into PedalType and builds placeholder infos for product ids that have no
 * known data. toPedalType first asks GetLocalPedalTypeByProductIdUseCase for a locally known type
 * by productId. Only when that returns null does it copy the info's fields into a new PedalType,
 * leaving hardwareOptionsReadMessageType and json null. The JvmName annotation sets the
 * Java-facing class name of these top-level functions to PedalInfoKt.
 */
@file:JvmName("PedalInfoKt")

package com.fentatec.neuromultiplatform.domain.entities

import com.fentatec.neuromultiplatform.domain.usecases.pedal.GetLocalPedalTypeByProductIdUseCase
import kotlinx.collections.immutable.persistentListOf
import kotlinx.collections.immutable.persistentMapOf

// Falls back to a pedal type built from this info when no local type matches the product id.
fun PedalInfo.toPedalType(): PedalType =
    GetLocalPedalTypeByProductIdUseCase().execute(productId) ?: PedalType(
        id = id,
        name = name,
        shortName = shortName,
        effectName = effectName,
        imageUrl = imageUrl,
        smallImageUrl = smallImageUrl,
        color = color,
        productId = productId,
        availableConnectionTypes = availableConnectionTypes,
        presetSlotsAmount = presetSlotsAmount,
        defaultPresetSlotsName = defaultPresetSlotsName,
        burnPresetAddressMap = burnPresetAddressMap,
        hardwareOptionsReadMessageType = null,
        json = null,
        sortOrder = sortOrder,
        isNewPedal = isNewPedal,
    )

/**
 * The id is "sa-" plus the product id, so 12 gives "sa-12", and every text field is empty. The
 * slot count is fixed at 6, with no slot names and an empty, non-null address map.
 */
fun getEmptyPedalInfoByProductId(id: Int): PedalInfo =
    PedalInfo(
        id = "sa-$id",
        name = "",
        shortName = "",
        sortOrder = 0,
        isNewPedal = false,
        effectName = "",
        imageUrl = "",
        smallImageUrl = "",
        color = "",
        productId = id,
        availableConnectionTypes = persistentListOf(),
        presetSlotsAmount = 6,
        defaultPresetSlotsName = persistentListOf(),
        burnPresetAddressMap = persistentMapOf()
    )
