/*
 * Derives a stream of user settings from the repository's current-user stream, skipping null users
 * so subscribers see nothing until a user exists. The repository is resolved from Koin when the
 * use case is constructed.
 */
package com.fentatec.neuromultiplatform.domain.usecases.user

import kotlinx.coroutines.flow.filterNotNull
import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.fentatec.neuromultiplatform.domain.entities.community.UserSettings
import com.fentatec.neuromultiplatform.domain.interfaces.ProfileRepo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class GetUserSettingsUseCase: KoinComponent {
    private val profileRepo: ProfileRepo = get()
    
    @NativeCoroutines
    fun execute(): Flow<UserSettings> {
        // Every user emission produces new settings, even if extendedPrecision is unchanged; other
        // user fields are dropped.
        return profileRepo.currentUserFlow.filterNotNull().map {
            // Any new UserSettings field must also be read from the user here, since
            // extendedPrecision is the only value mapped.
            UserSettings(
                extendedPrecision = it.info.extendedPrecision
            )
        }
    }
}
