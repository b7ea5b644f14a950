/*
 * Marks the start of a MixPanel app session by delegating to the repository's appStarted, with no
 * arguments or state of its own.
 */
package com.fentatec.neuromultiplatform.domain.usecases.mixpanel

import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.fentatec.neuromultiplatform.domain.interfaces.MixPanelAnalyticsRepo
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class SetMixPanelAppSessionStartUseCase : KoinComponent {

    private val mixPanelAnalyticsRepo: MixPanelAnalyticsRepo = get()

    @NativeCoroutines
    suspend fun execute() = mixPanelAnalyticsRepo.appStarted()
}
