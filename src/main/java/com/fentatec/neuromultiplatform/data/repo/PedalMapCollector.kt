/*
 * Converts each emitted database pedal record to a domain pedal. A null record, or one whose
 * toEntity returns null, is forwarded downstream as null.
 */
package com.fentatec.neuromultiplatform.data.repo

import com.fentatec.neuromultiplatform.data.db.models.PedalDBTO
import com.fentatec.neuromultiplatform.data.db.models.toEntity
import com.fentatec.neuromultiplatform.domain.entities.Pedal
import kotlinx.coroutines.flow.FlowCollector

class PedalMapCollector(
    private val downstream: FlowCollector<Pedal?>,
): FlowCollector<PedalDBTO?> {
    override suspend fun emit(value: PedalDBTO?) {
        downstream.emit(
            value?.toEntity()
        )
    }

}
