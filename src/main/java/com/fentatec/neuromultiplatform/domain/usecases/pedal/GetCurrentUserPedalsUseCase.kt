/*
 * Streams the pedal list of whichever user the app settings currently name, and follows changes to
 * that setting. The flow-returning execute() maps each settings value to that user's pedal flow,
 * or to null when no user is set. The callback overload collects this same flow and returns a
 * Cancellable for callers outside coroutines.
 */
package com.fentatec.neuromultiplatform.domain.usecases.pedal

import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.fentatec.neuromultiplatform.domain.entities.Pedal
import com.fentatec.neuromultiplatform.domain.usecases.appsettings.GetAppSettingsUseCase
import com.fentatec.neuromultiplatform.domain.usecases.common.Cancellable
import com.fentatec.neuromultiplatform.domain.usecases.common.collect

import kotlinx.collections.immutable.ImmutableList
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.transformLatest

public class GetCurrentUserPedalsUseCase {

    @NativeCoroutines
    public fun execute(): Flow<ImmutableList<Pedal>?> {
        val getPedalsByUserIdUseCase = GetPedalsByUserIdUseCase()

        // transformLatest cancels the previous user's pedal collection when settings emit again,
        // so an earlier user's pedals stop arriving.
        return GetAppSettingsUseCase().execute().transformLatest { appSettings ->
            val currentUserId = appSettings.currentUserId
            if (currentUserId != null) {
                val pedals = getPedalsByUserIdUseCase.execute(currentUserId)
                pedals.collect { emit(it) }
            } else {
                // A null list means no current user. It is not an empty pedal list.
                emit(null)
            }
        }
    }

    public fun execute(
        onEach: (ImmutableList<Pedal>?) -> Unit,
        onCompletion: (Throwable?) -> Unit
    ): Cancellable {
        return execute().collect(onEach, onCompletion)
    }
}
