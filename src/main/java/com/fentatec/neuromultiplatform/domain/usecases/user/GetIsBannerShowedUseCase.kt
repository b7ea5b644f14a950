/*
 * Reads the banner-shown flag from AppSettingsRepo as a Flow. A callback form serves callers that
 * cannot collect flows directly, and it wraps the Flow overload, so both forms see the same
 * values.
 */
package com.fentatec.neuromultiplatform.domain.usecases.user

import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.fentatec.neuromultiplatform.domain.interfaces.AppSettingsRepo
import com.fentatec.neuromultiplatform.domain.usecases.common.Cancellable
import com.fentatec.neuromultiplatform.domain.usecases.common.collect
import kotlinx.coroutines.flow.Flow
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class GetIsBannerShowedUseCase: KoinComponent {
    private val appSettingsRepo: AppSettingsRepo = get()

    @NativeCoroutines
    fun execute(): Flow<Boolean> = appSettingsRepo.getIsBannerShowed()

    /**
     * Passes the same Flow and both callbacks to the shared collect helper and returns its
     * Cancellable.
     */
    fun execute(onEach: (Boolean) -> Unit, onCompletion: (Throwable?) -> Unit): Cancellable =
        execute().collect(onEach, onCompletion)
}
