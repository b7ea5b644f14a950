/*
 * Exposes the pedal's TRS calibration as a flow of non-null values, with a callback form that
 * collects that same flow and hands back a Cancellable.
 */
package com.fentatec.neuromultiplatform.domain.usecases.trs_calibration

import kotlinx.coroutines.flow.filterNotNull
import com.fentatec.neuromultiplatform.domain.entities.PedalTrsCalibration
import com.fentatec.neuromultiplatform.domain.interfaces.PedalRepo
import com.fentatec.neuromultiplatform.domain.usecases.common.Cancellable
import com.fentatec.neuromultiplatform.domain.usecases.common.collect
import kotlinx.coroutines.flow.Flow
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class GetTrsCalibrationUseCase : KoinComponent {
    private val pedalRepo: PedalRepo = get()

    /**
     * Null calibrations from the repository are dropped rather than ending the flow, so collectors
     * only ever receive real values.
     */
    fun execute(): Flow<PedalTrsCalibration> = pedalRepo.getTrsCalibration().filterNotNull()

    /**
     * Callback form of execute(): each calibration goes to onEach, and the caller keeps the
     * returned Cancellable.
     */
    fun execute(onEach: (PedalTrsCalibration) -> Unit, onCompletion: (Throwable?) -> Unit): Cancellable =
        execute().collect(onEach, onCompletion)
}
