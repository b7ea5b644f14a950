package com.fentatec.neuromultiplatform.domain.usecases.pedal

import com.fentatec.neuromultiplatform.domain.interfaces.PedalRepo

import kotlinx.coroutines.flow.first

import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class GetFirmwareVersionUseCase : KoinComponent {
    private val pedalRepo: PedalRepo = get()

    suspend fun execute(pedalId: String): String? {
        // Both lookups run before either API is asked, so the hub is fetched even when the pedal
        // answers.
        val remoteApi = pedalRepo.getConnectedPedalApi(pedalId).first()
        val hubApi = pedalRepo.getConnectedHubApi(pedalId).first()
        // Ask the pedal first, fall back to the hub when it gives no version
        return remoteApi?.getFirmwareVersion() ?: hubApi?.getFirmwareVersion()
    }
}
