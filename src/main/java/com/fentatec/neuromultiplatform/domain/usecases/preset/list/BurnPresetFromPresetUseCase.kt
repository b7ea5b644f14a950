/*
 * Burns a preset into a pedal slot through the pedal repository's plain burn call, then reports
 * the burn to the rate-app request repository along with the guest flag. The three repositories
 * come from Koin at construction time, so Koin must be running first.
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

class BurnPresetFromPresetUseCase : KoinComponent{
    private val pedalRepo : PedalRepo = get()
    private val appSettingsRepo: AppSettingsRepo = get()
    private val rateAppRequestRepo: RateAppRequestRepo = get()

    @NativeCoroutines
    suspend fun execute(preset: Preset, slotIndex: Int, slotName: String?, productId: Int) {
        pedalRepo.burnFromPreset(preset, slotIndex, slotName, productId)
        // Reached only once the burn finishes without throwing. When this 10-second read yields
        // null, the burn is not counted.
        val isGuest = appSettingsRepo.isGuest.firstOrNullWithTimeout(10.seconds)
        isGuest?.let {
            rateAppRequestRepo.increaseBurns(isGuest)
        }
    }

}
