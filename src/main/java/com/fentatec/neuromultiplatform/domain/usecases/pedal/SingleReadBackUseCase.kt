/*
 * Delegates a single read-back for one pedal to PedalRepo, supplying its id, its JSON text and the
 * selected slot.
 */
package com.fentatec.neuromultiplatform.domain.usecases.pedal

import com.fentatec.neuromultiplatform.data.editor.NewEditor
import com.fentatec.neuromultiplatform.domain.entities.HubPedalData
import com.fentatec.neuromultiplatform.domain.interfaces.PedalRepo
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class SingleReadBackUseCase : KoinComponent {
    private val pedalRepo : PedalRepo = get()

    /**
     * The whole result is null whenever the repo returns null, and a non-null pair can still carry
     * null hub data.
     */
    suspend fun execute(
        pedalId: String,
        pedalJson: String,
        selectedSlot: Int
    ): Pair<NewEditor, HubPedalData?>? = pedalRepo.singleReadBack(pedalId, pedalJson, selectedSlot)
}
