/*
 * Passes the settings repository's library-state Flow through untransformed, so collectors see
 * exactly what the repository emits.
 */
package com.fentatec.neuromultiplatform.domain.usecases.appsettings

import com.fentatec.neuromultiplatform.data.repo.DSPLibraryState
import com.fentatec.neuromultiplatform.domain.interfaces.AppSettingsRepo
import kotlinx.coroutines.flow.Flow
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class GetDSPLibraryStateUseCase: KoinComponent {
    private val appSettingsRepo: AppSettingsRepo = get()

    fun execute(): Flow<DSPLibraryState> {
        // The repository method runs on every execute call and its result is not cached here.
        return appSettingsRepo.getDSPLibraryState()
    }
}
