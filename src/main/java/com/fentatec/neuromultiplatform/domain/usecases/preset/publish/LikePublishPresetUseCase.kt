/*
 * Sends a like for a published preset through the Koin-resolved repository, one request at a time.
 * The callback overload runs the Result-returning one and calls onSuccess or onError.
 */
package com.fentatec.neuromultiplatform.domain.usecases.preset.publish

import com.fentatec.neuromultiplatform.domain.entities.Preset
import com.fentatec.neuromultiplatform.domain.interfaces.PublishedPresetRepo
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class LikePublishPresetUseCase: KoinComponent {
    private val presetRepo: PublishedPresetRepo = get()
    // Serializes like requests so only one runs at a time
    private val mutex = Mutex()

    suspend fun execute(
        preset: Preset
    ): Result<Unit> {
        // The lock is held across the whole suspending repository call, so a second like on this
        // instance waits until the first returns.
        return mutex.withLock {
        presetRepo.addLike(preset)!!
        }
    }

    suspend fun execute(
        preset: Preset,
        onSuccess: () -> Unit,
        onError: () -> Unit
    ) {
        when(execute(preset)) {
            is Result.Error -> {
                onError()
            }
            is Result.Success -> {
                onSuccess()
            }
        }
    }
}
