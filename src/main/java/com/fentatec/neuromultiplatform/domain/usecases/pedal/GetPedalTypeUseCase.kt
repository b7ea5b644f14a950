/*
 * Exposes a pedal type lookup by id as a flow, taking the repository from Koin on construction and
 * dropping null emissions so collectors only ever receive present values.
 */
package com.fentatec.neuromultiplatform.domain.usecases.pedal

import kotlinx.coroutines.flow.filterNotNull
import com.fentatec.neuromultiplatform.domain.entities.PedalType
import com.fentatec.neuromultiplatform.domain.interfaces.PedalTypeRepo
import kotlinx.coroutines.flow.Flow
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class GetPedalTypeUseCase: KoinComponent {
    private val pedalTypeRepo: PedalTypeRepo = get()

    fun execute(id: String): Flow<PedalType> = pedalTypeRepo.getPedalType(id).filterNotNull()
}
