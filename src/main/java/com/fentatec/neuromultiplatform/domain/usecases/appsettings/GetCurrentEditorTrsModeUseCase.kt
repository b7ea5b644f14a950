/*
 * Exposes the repository's current EditorTrsMode as a stream, including to native callers through
 * the generated coroutine wrappers.
 */
package com.fentatec.neuromultiplatform.domain.usecases.appsettings

import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.fentatec.neuromultiplatform.data.repo.EditorTrsMode
import com.fentatec.neuromultiplatform.domain.interfaces.AppSettingsRepo
import kotlinx.coroutines.flow.Flow
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class GetCurrentEditorTrsModeUseCase : KoinComponent {
    /**
     * Resolved from Koin at construction time.
     */
    private val appSettingsRepo: AppSettingsRepo = get()

    @NativeCoroutines
    fun execute(): Flow<EditorTrsMode> = appSettingsRepo.currentEditorTrsMode
}
