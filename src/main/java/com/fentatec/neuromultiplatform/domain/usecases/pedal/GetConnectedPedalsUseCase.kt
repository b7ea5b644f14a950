/*
 * Passes the repository's Flow of pedals through unchanged, with PedalRepo resolved from Koin at
 * construction; @NativeCoroutines lets KMP-NativeCoroutines generate wrappers that native code can
 * call for execute.
 */
package com.fentatec.neuromultiplatform.domain.usecases.pedal

import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.fentatec.neuromultiplatform.domain.entities.Pedal
import com.fentatec.neuromultiplatform.domain.interfaces.PedalRepo
import kotlinx.collections.immutable.ImmutableList
import kotlinx.coroutines.flow.Flow
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class GetConnectedPedalsUseCase: KoinComponent {

    private val pedalConnectionRepository: PedalRepo = get()

    @NativeCoroutines
    fun execute(): Flow<ImmutableList<Pedal>> {
        return pedalConnectionRepository.getConnectedPedals()
    }

}
