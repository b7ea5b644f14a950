/*
 * Holds the active hub scene as a replaceable mutable state flow that starts at the default scene.
 */
package com.fentatec.neuromultiplatform.data.repo

import com.fentatec.neuromultiplatform.domain.entities.HubScene
import kotlinx.coroutines.flow.MutableStateFlow

data class HubScenePersistentObject(
    var activeSceneFlow: MutableStateFlow<HubScene> = MutableStateFlow(HubScene.defaultScene())
)
