/*
 * Reports, as a Flow read from AppSettingsRepo, whether the notification permission prompt has
 * already been asked. The second overload feeds that Flow into the shared collect helper, so
 * callback users get a Cancellable instead of a Flow.
 */
package com.fentatec.neuromultiplatform.domain.usecases.user

import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.fentatec.neuromultiplatform.domain.interfaces.AppSettingsRepo
import com.fentatec.neuromultiplatform.domain.usecases.common.Cancellable
import com.fentatec.neuromultiplatform.domain.usecases.common.collect
import kotlinx.coroutines.flow.Flow
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class GetIsNotificationPermissionAskedUseCase: KoinComponent {
    private val appSettingsRepo: AppSettingsRepo = get()

    @NativeCoroutines
    fun execute(): Flow<Boolean> = appSettingsRepo.getIsNotificationPermissionAsked()

    /**
     * onEach runs for every emitted Boolean, and onCompletion takes a nullable Throwable.
     */
    fun execute(onEach: (Boolean) -> Unit, onCompletion: (Throwable?) -> Unit): Cancellable =
        execute().collect(onEach, onCompletion)
}
