/*
 * Exposes the repository's show-publish-screen flag as a Flow and as a callback-based
 * subscription; the second form wraps the first.
 */
package com.fentatec.neuromultiplatform.domain.usecases.appsettings

import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.fentatec.neuromultiplatform.domain.interfaces.AppSettingsRepo
import com.fentatec.neuromultiplatform.domain.usecases.common.Cancellable
import com.fentatec.neuromultiplatform.domain.usecases.common.collect
import kotlinx.coroutines.flow.Flow
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class GetShowPublishScreenUseCase : KoinComponent {
    private val appSettingsRepo: AppSettingsRepo = get()

    /**
     * The annotation lets native callers consume this Flow through generated wrappers.
     */
    @NativeCoroutines
    fun execute(): Flow<Boolean> {
        return appSettingsRepo.showPublishScreenFlow
    }

    /**
     * Callback form for callers that cannot collect a Flow directly: it passes both callbacks to
     * the shared collect helper and returns its Cancellable.
     */
    fun execute(
        onEach: (Boolean) -> Unit,
        onCompletion: (Throwable?) -> Unit
    ): Cancellable {
        return execute().collect(onEach, onCompletion)
    }
}
