/*
 * Finds a pedal type by id, skipping null catalogs and searching each catalog's types in order;
 * the first match stops collection, and null results if the flow ends without one.
 */
package com.fentatec.neuromultiplatform.data.store.pedal

import com.fentatec.neuromultiplatform.domain.entities.PedalType

import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.flatMapConcat

internal suspend fun PedalStore.pedalTypeById(pedalTypeId: String): PedalType? {
    return pedalTypeRepo.getPedalCatalog().filterNotNull()
        .flatMapConcat { pedalCatalogToTypes(it) }
        .firstOrNull { pedalTypeIdMatches(it, pedalTypeId) }
}
