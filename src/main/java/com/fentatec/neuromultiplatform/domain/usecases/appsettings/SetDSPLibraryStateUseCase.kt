/*
 * Passes a DSPLibraryState to the AppSettingsRepo that Koin resolves at construction.
 */
package com.fentatec.neuromultiplatform.domain.usecases.appsettings

import com.fentatec.neuromultiplatform.data.repo.DSPLibraryState
import com.fentatec.neuromultiplatform.domain.interfaces.AppSettingsRepo
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class SetDSPLibraryStateUseCase(): KoinComponent {
    private val appSettingsRepo: AppSettingsRepo = get()

    /**
     * Synchronous call with no result, so callers get no confirmation back.
     */
    fun execute(state: DSPLibraryState) {
        appSettingsRepo.setDSPLibraryState(state)
    }
}
