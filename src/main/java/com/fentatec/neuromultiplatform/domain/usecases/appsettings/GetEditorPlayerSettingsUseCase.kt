/*
 * Exposes the repository's editor player settings as a Flow that drops null emissions, so
 * collectors only ever receive actual settings.
 */
package com.fentatec.neuromultiplatform.domain.usecases.appsettings

import kotlinx.coroutines.flow.filterNotNull
import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.fentatec.neuromultiplatform.domain.entities.app_config.EditorPlayerSettings
import com.fentatec.neuromultiplatform.domain.interfaces.AppSettingsRepo
import kotlinx.coroutines.flow.Flow
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class GetEditorPlayerSettingsUseCase : KoinComponent {
    /**
     * Resolved from Koin when the use case is constructed, so a missing AppSettingsRepo binding
     * fails at creation rather than at execute.
     */
    private val appSettingsRepo: AppSettingsRepo = get()

    /**
     * Gives native callers a generated wrapper around this Flow.
     */
    @NativeCoroutines
    fun execute(): Flow<EditorPlayerSettings> = appSettingsRepo.editorPlayerSettings.filterNotNull()
}
