/*
 * Builds a Hub value locally from the given id instead of looking one up: the id is the only field
 * taken from input, the other fields hold fixed placeholders such as empty strings, nulls, zero
 * counts and a Connected state, and no repository or other component is called.
 */
package com.fentatec.neuromultiplatform.domain.usecases.hub

import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.fentatec.neuromultiplatform.domain.entities.Hub
import com.fentatec.neuromultiplatform.domain.entities.Pedal
import com.fentatec.neuromultiplatform.domain.entities.PedalType
import kotlinx.collections.immutable.persistentListOf
import org.koin.core.component.KoinComponent

class GetHubByIdUseCase: KoinComponent {

  @NativeCoroutines
  fun execute(hubId: String): Hub {
    val emptyPersistentList = persistentListOf<String>()
    // Despite the map-like name, this is an empty list of string and optional-int pairs, matching
    // the type of the highlights parameter.
    val emptyPersistentMap = persistentListOf<Pair<String, Int?>>()

    return Hub(
      id = hubId,
      hardwareVersion = null,
      firmwareVersion = null,
      batteryPercent = "",
      uptime = "",
      modelType = PedalType(
        categoryId = "",
        title = "Hub",
        summary = "",
        highlightCount = 0,
        hasSmartSchedule = false,
        descriptionIntro = "",
        descriptionText = "",
        descriptionPoints = "",
        descriptionOutro = "",
        imaginePageNumber = 0,
        tags = emptyPersistentList,
        links = null,
        highlights = emptyPersistentMap,
        requirements = null,
        dataSize = null,
        loadScene = null,
        idScene = null,
        imageNames = null
      ),
      connectionState = Pedal.ConnectionState.Connected,
      listSSIDWIFI = persistentListOf("A, B, C"),
      hardwareOptions = null,
      pedalOptions = null,
      pedalsAttached = persistentListOf()
    )
  }
}
