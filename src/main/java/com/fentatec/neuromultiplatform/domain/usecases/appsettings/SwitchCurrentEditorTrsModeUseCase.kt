/*
 * Passes a new editor TRS mode straight to the settings repository; the NativeCoroutines plugin
 * generates native-friendly wrappers for execute.
 */
package com.fentatec.neuromultiplatform.domain.usecases.appsettings

import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.fentatec.neuromultiplatform.data.repo.EditorTrsMode
import com.fentatec.neuromultiplatform.domain.interfaces.AppSettingsRepo
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class SwitchCurrentEditorTrsModeUseCase : KoinComponent {
    /**
     * Koin resolves this when the use case is constructed.
     */
    private val appSettingsRepo: AppSettingsRepo = get()
    @NativeCoroutines
    fun execute(state: EditorTrsMode) = appSettingsRepo.switchCurrentEditorTrsMode(state)

}
