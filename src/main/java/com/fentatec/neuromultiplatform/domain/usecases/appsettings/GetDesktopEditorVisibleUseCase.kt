/*
 * Reads whether the desktop editor should be visible, delegating to the app-settings repository
 * resolved from Koin.
 */
package com.fentatec.neuromultiplatform.domain.usecases.appsettings

import com.fentatec.neuromultiplatform.domain.interfaces.AppSettingsRepo
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class GetDesktopEditorVisibleUseCase : KoinComponent {
    private val appSettingsRepo: AppSettingsRepo = get()

    /**
     * Plain synchronous call: it does not suspend, and the value comes straight from the
     * repository.
     */
    fun execute(): Boolean = appSettingsRepo.getDesktopEditorVisible()
}
