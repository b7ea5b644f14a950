/*
 * Burns a preset into a pedal slot through the pedal repository's TRS burn call, then reports the
 * burn to the rate-app request repository together with the guest flag. Koin resolves the three
 * repositories when the use case is constructed, so Koin must already be started.
 */
package com.fentatec.neuromultiplatform.domain.usecases.preset.list

import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.fentatec.neuromultiplatform.common.firstOrNullWithTimeout
import com.fentatec.neuromultiplatform.domain.entities.Preset
import com.fentatec.neuromultiplatform.domain.interfaces.AppSettingsRepo
import com.fentatec.neuromultiplatform.domain.interfaces.PedalRepo
import com.fentatec.neuromultiplatform.domain.interfaces.RateAppRequestRepo
import kotlin.time.Duration.Companion.seconds
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class BurnPresetFromPresetByTrsUseCase : KoinComponent{
    private val pedalRepo : PedalRepo = get()
    private val appSettingsRepo: AppSettingsRepo = get()
    private val rateAppRequestRepo: RateAppRequestRepo = get()

    @NativeCoroutines
    suspend fun execute(preset: Preset, slotIndex: Int, slotName: String?, productId: Int) {
        pedalRepo.burnFromPresetByTrs(preset, slotIndex, slotName, productId)
        // Reached only after the burn returns; if the burn throws, no burn is counted. A null
        // result from the 10-second read skips counting.
        val isGuest = appSettingsRepo.isGuest.firstOrNullWithTimeout(10.seconds)
        isGuest?.let {
            rateAppRequestRepo.increaseBurns(isGuest)
        }
    }

}
