/*
 * Exposes the saved pedal store state as a Flow from the Koin-provided repository; emitted values
 * may be null, and nothing here filters or transforms them.
 */
package com.fentatec.neuromultiplatform.domain.usecases.pedalStoreDetails

import com.fentatec.neuromultiplatform.domain.entities.PedalStoreState
import com.fentatec.neuromultiplatform.domain.interfaces.PedalStoreDetailsRepo
import kotlinx.coroutines.flow.Flow
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class GetSavedPedalStoreStateUseCase: KoinComponent {

    private val pedalStoreDetailsRepo: PedalStoreDetailsRepo = get()

    fun execute(): Flow<PedalStoreState?> = pedalStoreDetailsRepo.getSavedPedalStoreState()
}
