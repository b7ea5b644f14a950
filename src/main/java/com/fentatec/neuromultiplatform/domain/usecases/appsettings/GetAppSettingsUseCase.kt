/*
 * Gives access to the app settings held by the injected repository. Callers can use a stream that
 * skips nulls, a one-off snapshot, or a callback form that collects that stream and returns a
 * Cancellable handle.
 */
package com.fentatec.neuromultiplatform.domain.usecases.appsettings

import kotlinx.coroutines.flow.filterNotNull
import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.fentatec.neuromultiplatform.domain.entities.AppSettings
import com.fentatec.neuromultiplatform.domain.interfaces.AppSettingsRepo
import com.fentatec.neuromultiplatform.domain.usecases.common.Cancellable
import com.fentatec.neuromultiplatform.domain.usecases.common.collect
import kotlinx.coroutines.flow.Flow
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class GetAppSettingsUseCase : KoinComponent {

    private val appSettingsRepo: AppSettingsRepo = get()

    /**
     * Get notified when the settings change
     */
    @NativeCoroutines
    fun execute(): Flow<AppSettings> {
        // Null emissions are dropped, so collectors only receive settings once they exist.
        return appSettingsRepo.appSettings.filterNotNull()
    }

    /**
     * Get The current value of settings, if they exist
     */
    @NativeCoroutines
    fun executeValue(): AppSettings? {
        return appSettingsRepo.appSettingsValue
    }

    /**
     * Runs the same filtered stream through the shared collect helper with the given callbacks.
     */
    fun execute(
        onEach: (AppSettings) -> Unit,
        onCompletion: (Throwable?) -> Unit
    ): Cancellable {
        return execute().collect(onEach, onCompletion)
    }

}
