/*
 * Streams the PedalType stored under a pedal type id from PedalTypeRepo and drops null emissions,
 * so collectors receive only resolved types. This use case offers no callback overload or native
 * annotation.
 */
package com.fentatec.neuromultiplatform.domain.usecases.pedal

import kotlinx.coroutines.flow.filterNotNull
import com.fentatec.neuromultiplatform.domain.entities.PedalType
import com.fentatec.neuromultiplatform.domain.interfaces.PedalTypeRepo
import kotlinx.coroutines.flow.Flow
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class GetPedalTypeByIdUseCase : KoinComponent {
    private val pedalTypeRepo = get<PedalTypeRepo>()

    fun execute(
        id: String,
    ): Flow<PedalType> = pedalTypeRepo.getPedalTypeById(
        pedalTypeId = id,
    ).filterNotNull()
}
