/*
 * Ends the MixPanel app session through the injected repository, passing a reason string to
 * appFinished.
 */
package com.fentatec.neuromultiplatform.domain.usecases.mixpanel

import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.fentatec.neuromultiplatform.domain.interfaces.MixPanelAnalyticsRepo
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class SetMixPanelAppSessionEndUseCase : KoinComponent {

    private val mixPanelAnalyticsRepo: MixPanelAnalyticsRepo = get()

    /**
     * method defaults to "user_closed", so callers ending the session for another reason must pass
     * their own value.
     */
    @NativeCoroutines
    suspend fun execute(method: String = "user_closed")
    = mixPanelAnalyticsRepo.appFinished(method)
}
