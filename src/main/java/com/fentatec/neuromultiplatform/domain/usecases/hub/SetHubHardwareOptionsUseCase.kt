/*
 * Forwards a hub's hardware option values, keyed by String with Long values, straight to the pedal
 * repository; the call does not suspend and returns nothing.
 */
package com.fentatec.neuromultiplatform.domain.usecases.hub

import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.fentatec.neuromultiplatform.domain.interfaces.PedalRepo
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class SetHubHardwareOptionsUseCase : KoinComponent {
   private val pedalRepo: PedalRepo = get()

   @NativeCoroutines
   fun execute(hubId: String, data: Map<String,Long>) {
       pedalRepo.setHubHardwareOptions(hubId, data)
   }
}
