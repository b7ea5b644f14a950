/*
 * Returns the settings repository's flow that says whether the sound-check player is shown;
 * SetSoundCheckPlayerVisible writes through the same repository.
 */
package com.fentatec.neuromultiplatform.domain.usecases.packs

import com.fentatec.neuromultiplatform.domain.interfaces.AppSettingsRepo
import kotlinx.coroutines.flow.Flow
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class GetSoundCheckPlayerVisible:KoinComponent{
    private val appSettingRepo: AppSettingsRepo = get()
    fun execute():Flow<Boolean> = appSettingRepo.soundCheckVisible
}
