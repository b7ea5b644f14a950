/*
 * Sets the desktop editor visibility flag by forwarding the Boolean directly to the
 * AppSettingsRepo obtained from Koin, without any checks.
 */
package com.fentatec.neuromultiplatform.domain.usecases.appsettings

import com.fentatec.neuromultiplatform.domain.interfaces.AppSettingsRepo
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class SetDesktopEditorVisibleUseCase : KoinComponent {

    private val appSettingsRepo: AppSettingsRepo = get()
    fun execute(visible: Boolean) {
        appSettingsRepo.setDesktopEditorVisible(visible)
    }
}
