/*
 * Asks the Koin-provided PedalRepo whether the given pedal is a Nemesis ADT and returns the answer
 * as a plain Boolean.
 */
package com.fentatec.neuromultiplatform.domain.usecases.firmware_update

import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.fentatec.neuromultiplatform.domain.interfaces.PedalRepo
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class GetIsNemesisADTUseCase : KoinComponent {
    private val pedalRepo: PedalRepo = get()

    @NativeCoroutines
    suspend fun execute(pedalId: String): Boolean {
        // The non-null assertion throws NullPointerException when the repository returns null.
        return pedalRepo.getIsNemesisADT(pedalId)!!
    }
}
