/*
 * Exposes the guest flag from the Koin-provided AppSettingsRepo as a Flow, plus a callback
 * overload built on that same Flow.
 */
package com.fentatec.neuromultiplatform.domain.usecases.user

import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.fentatec.neuromultiplatform.domain.interfaces.AppSettingsRepo
import com.fentatec.neuromultiplatform.domain.usecases.common.Cancellable
import com.fentatec.neuromultiplatform.domain.usecases.common.collect
import kotlinx.coroutines.flow.Flow
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class GetIsGuestUseCase: KoinComponent {
    private val appSettingsRepo: AppSettingsRepo = get()

    /**
     * The annotation has KMP-NativeCoroutines generate a native-friendly wrapper for this Flow.
     */
    @NativeCoroutines
    fun execute(): Flow<Boolean> = appSettingsRepo.isGuest

    /**
     * onEach receives each emitted Boolean, and the returned Cancellable comes from the shared
     * collect helper.
     */
    fun execute(onEach: (Boolean) -> Unit, onCompletion: (Throwable?) -> Unit): Cancellable =
        execute().collect(onEach, onCompletion)
}
