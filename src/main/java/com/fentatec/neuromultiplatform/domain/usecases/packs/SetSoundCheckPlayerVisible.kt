/*
 * Writes the sound-check player's visibility to the app settings repository, which
 * GetSoundCheckPlayerVisible reads as a flow.
 */
package com.fentatec.neuromultiplatform.domain.usecases.packs

import com.fentatec.neuromultiplatform.domain.interfaces.AppSettingsRepo
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class SetSoundCheckPlayerVisible:KoinComponent{
    private val appSettingRepo: AppSettingsRepo = get()
    fun execute(isVisible:Boolean) {
        appSettingRepo.setSoundCheckVisible(isVisible)
    }
}
