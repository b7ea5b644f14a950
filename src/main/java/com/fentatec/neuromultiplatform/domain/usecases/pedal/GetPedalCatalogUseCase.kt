/*
 * Streams the pedal catalog from the repository, skipping null emissions and re-emitting each
 * catalog with its pedal types ordered by sortOrder. A callback overload collects the same flow
 * for callers that cannot collect a Flow directly.
 */
package com.fentatec.neuromultiplatform.domain.usecases.pedal

import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.fentatec.neuromultiplatform.domain.entities.PedalCatalog
import com.fentatec.neuromultiplatform.domain.entities.PedalType
import com.fentatec.neuromultiplatform.domain.interfaces.PedalTypeRepo
import com.fentatec.neuromultiplatform.domain.usecases.common.Cancellable
import com.fentatec.neuromultiplatform.domain.usecases.common.collect
import kotlinx.collections.immutable.toImmutableList
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class GetPedalCatalogUseCase : KoinComponent {

    /**
     * Resolved from Koin when the use case is constructed, so a PedalTypeRepo binding must already
     * be registered.
     */
    private val pedalTypeRepo: PedalTypeRepo = get()

    /**
     * sortedBy is stable, so types with equal sortOrder keep their repository order; sortOrders 2,
     * 1, 2 become 1, 2, 2.
     */
    @NativeCoroutines
    fun execute(): Flow<PedalCatalog> = pedalTypeRepo.getPedalCatalog().filterNotNull()
        .map { pedalCatalog: PedalCatalog ->
            val pedalTypes: List<PedalType> = pedalCatalog.pedalTypes.sortedBy { it.sortOrder }.toList()
            // copy leaves the other catalog fields unchanged and stores the sorted list as
            // immutable.
            pedalCatalog.copy(pedalTypes = pedalTypes.toImmutableList())
        }

    /**
     * onEach receives each sorted catalog, and the returned Cancellable is the handle on this
     * collection.
     */
    fun execute(
        onEach: (PedalCatalog) -> Unit,
        onCompletion: (Throwable?) -> Unit,
    ): Cancellable = execute().collect(onEach, onCompletion)
}
