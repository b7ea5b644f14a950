/*
 * Exposes the hardware options editor page of one pedal as a stream of NewEditor values from
 * PedalRepo, with null emissions dropped. The Flow overload serves coroutine callers. The callback
 * overload collects that same Flow through the shared collect helper and returns a Cancellable.
 */
package com.fentatec.neuromultiplatform.domain.usecases.pedal

import kotlinx.coroutines.flow.filterNotNull
import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.fentatec.neuromultiplatform.data.editor.NewEditor
import com.fentatec.neuromultiplatform.domain.interfaces.PedalRepo
import com.fentatec.neuromultiplatform.domain.usecases.common.Cancellable
import com.fentatec.neuromultiplatform.domain.usecases.common.collect
import kotlinx.coroutines.flow.Flow
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class GetPedalCurrentStateHardwareOptionsEditorUseCase : KoinComponent {
    /**
     * Resolved from Koin when the use case is constructed, so Koin must be started before this
     * class is instantiated.
     */
    private val pedalRepo = get<PedalRepo>()

    @NativeCoroutines
    fun execute(
        pedalId: String,
        productId: Int,
    ): Flow<NewEditor> =
        pedalRepo.getHardwareOptionsEditorPage(
            pedalId = pedalId,
            productId = productId,
        ).filterNotNull()

    fun execute(
        pedalId: String,
        productId: Int,
        onEach: (NewEditor) -> Unit,
        onCompletion: (Throwable?) -> Unit,
    ): Cancellable =
        execute(pedalId, productId).collect(onEach, onCompletion)
}
