/*
 * Turns a pedal catalog's list of pedal types into a cold flow that emits them one at a time, in
 * list order.
 */
package com.fentatec.neuromultiplatform.data.store.pedal

import com.fentatec.neuromultiplatform.domain.entities.PedalCatalog
import com.fentatec.neuromultiplatform.domain.entities.PedalType

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow

internal fun pedalCatalogToTypes(catalog: PedalCatalog): Flow<PedalType> {
    return catalog.pedalTypes.asFlow()
}
