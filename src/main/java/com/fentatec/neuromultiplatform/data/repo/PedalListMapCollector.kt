/*
 * Converts each emitted list of database pedal records into domain pedals in the same order, and
 * passes a null list through as null.
 */
package com.fentatec.neuromultiplatform.data.repo

import com.fentatec.neuromultiplatform.data.db.models.PedalDBTO
import com.fentatec.neuromultiplatform.data.db.models.toEntity
import com.fentatec.neuromultiplatform.domain.entities.Pedal
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.toImmutableList
import kotlinx.coroutines.flow.FlowCollector

class PedalListMapCollector(
    private val downstream: FlowCollector<ImmutableList<Pedal>?>,
): FlowCollector<ImmutableList<PedalDBTO>?> {
    override suspend fun emit(value: ImmutableList<PedalDBTO>?) {
        downstream.emit(
            value?.map {
                // toEntity can return null. The non-null assertion then throws, so one record that
                // cannot be converted fails the whole emission and ends collection.
                it.toEntity()!!
            }?.toImmutableList()
        )
    }
}
