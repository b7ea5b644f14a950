/*
 * Hands a pedal store state, possibly null, straight to the Koin-provided repository to save,
 * returning whatever that repository's save method returns.
 */
package com.fentatec.neuromultiplatform.domain.usecases.pedalStoreDetails

import com.fentatec.neuromultiplatform.domain.entities.PedalStoreState
import com.fentatec.neuromultiplatform.domain.interfaces.PedalStoreDetailsRepo
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class SavePedalStoreStateUseCase: KoinComponent {

    private val pedalStoreDetailsRepo: PedalStoreDetailsRepo = get()

    fun execute(pedalStoreState: PedalStoreState?) = pedalStoreDetailsRepo.savePedalStoreState(pedalStoreState)
}
