/*
 * Turns stored app settings into a stream of current user ids, offered either as a Flow or through
 * callbacks that return a Cancellable handle.
 */
package com.fentatec.neuromultiplatform.domain.usecases.appsettings

import com.fentatec.neuromultiplatform.domain.interfaces.AppSettingsRepo
import com.fentatec.neuromultiplatform.domain.usecases.common.Cancellable
import com.fentatec.neuromultiplatform.domain.usecases.common.collect
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.mapNotNull
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class GetCurrentUserIdUseCase : KoinComponent {

    private val appSettingsRepo: AppSettingsRepo = get()

    fun execute(): Flow<String> {
        // Emissions with null settings or no user id are skipped rather than passed on as null.
        return appSettingsRepo.appSettings.mapNotNull { it?.currentUserId }
    }

    fun execute(
        onEach: (String) -> Unit,
        onCompletion: (Throwable?) -> Unit,
    ): Cancellable {
        // The callbacks receive the same filtered ids as the Flow form above.
        return execute().collect(onEach, onCompletion)
    }

}
