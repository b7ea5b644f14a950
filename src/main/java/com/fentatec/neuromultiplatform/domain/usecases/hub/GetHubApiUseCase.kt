/*
 * Turns the repository's flow of a hub's connected API into one that drops null emissions.
 */
package com.fentatec.neuromultiplatform.domain.usecases.hub

import kotlinx.coroutines.flow.filterNotNull
import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.fentatec.neuromultiplatform.domain.interfaces.PedalRepo
import com.fentatec.neuromultiplatform.infrastructure.communication.HubApi
import kotlinx.coroutines.flow.Flow
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class GetHubApiUseCase : KoinComponent {
    /**
     * get() resolves eagerly at construction, so PedalRepo must already be registered in Koin when
     * this use case is created.
     */
    private val pedalConnectionRepository: PedalRepo = get()

    /**
     * Collectors receive nothing until the repository emits a non-null HubApi for hubId.
     */
    @NativeCoroutines
    fun execute(hubId: String): Flow<HubApi> =
        pedalConnectionRepository.getConnectedHubApi(hubId).filterNotNull()
}
