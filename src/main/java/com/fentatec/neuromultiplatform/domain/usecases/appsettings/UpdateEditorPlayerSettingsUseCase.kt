/*
 * Stores whether the editor's player is shown by handing the flag directly to the settings
 * repository, with no logic of its own.
 */
package com.fentatec.neuromultiplatform.domain.usecases.appsettings

import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.fentatec.neuromultiplatform.domain.interfaces.AppSettingsRepo
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class UpdateEditorPlayerSettingsUseCase : KoinComponent {
    private val appSettingsRepo: AppSettingsRepo = get()
    /**
     * The caller's flag passes through unchanged.
     */
    @NativeCoroutines
    fun execute(isPlayerShowed: Boolean) = appSettingsRepo.updateEditorPlayerSettings(isPlayerShowed)
}
