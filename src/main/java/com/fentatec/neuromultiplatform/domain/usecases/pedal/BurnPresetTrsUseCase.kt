/*
 * Writes a preset to a pedal slot with burnTrs, addressed by product id. It then adds the burn to
 * the rate-app counter, passing along the user's guest setting.
 */
package com.fentatec.neuromultiplatform.domain.usecases.pedal

import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.fentatec.neuromultiplatform.common.firstOrNullWithTimeout
import com.fentatec.neuromultiplatform.domain.interfaces.AppSettingsRepo
import com.fentatec.neuromultiplatform.domain.interfaces.PedalRepo
import com.fentatec.neuromultiplatform.domain.interfaces.RateAppRequestRepo
import kotlin.time.Duration.Companion.seconds
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class BurnPresetTrsUseCase : KoinComponent {
    private val pedalRepo: PedalRepo = get()
    private val appSettingsRepo: AppSettingsRepo = get()
    private val rateAppRequestRepo: RateAppRequestRepo = get()

    @NativeCoroutines
    suspend fun execute(productId: Int, slotIndex: Int) {
        // The burn runs first, so if burnTrs throws, execute exits before the counter is touched.
        pedalRepo.burnTrs(productId, slotIndex)
        // Waits at most ten seconds for the guest flag; a null result skips counting but leaves
        // the burn done.
        val isGuestFlowValue = appSettingsRepo.isGuest.firstOrNullWithTimeout(10.seconds)
        isGuestFlowValue?.let { rateAppRequestRepo.increaseBurns(it) }

    }


}
