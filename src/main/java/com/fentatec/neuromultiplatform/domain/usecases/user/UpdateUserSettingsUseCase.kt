/*
 * Forwards a UserSettings value to the ProfileRepo resolved through Koin and returns its Result,
 * exposed to native callers as a coroutine.
 */
package com.fentatec.neuromultiplatform.domain.usecases.user

import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.fentatec.neuromultiplatform.domain.entities.community.UserSettings
import com.fentatec.neuromultiplatform.domain.interfaces.ProfileRepo
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class UpdateUserSettingsUseCase(): KoinComponent {
    /**
     * Resolved when the use case is constructed, so Koin must already hold a ProfileRepo
     * definition.
     */
    private val profileRepo: ProfileRepo = get()

    @NativeCoroutines
    suspend fun execute(
        userSettings: UserSettings,
    ): Result<Unit> = profileRepo.updateUserSettings(userSettings = userSettings)!!
}
