/*
 * Defines the contract for reading and changing the scenes of a hub, each call keyed by a hubId
 * string and, for most, by a numbered slot. The active scene is observed as a Flow, while the
 * active slot is read synchronously. Changes are suspend calls; some return Result<Unit> so
 * callers can see a failure, and the others report nothing back.
 */
package com.fentatec.neuromultiplatform.domain.interfaces

import com.fentatec.neuromultiplatform.data.json.model.pedal.SendAllInfo
import com.fentatec.neuromultiplatform.domain.entities.HubPedalData
import com.fentatec.neuromultiplatform.domain.entities.HubScene
import com.fentatec.neuromultiplatform.domain.entities.PedalType
import com.fentatec.neuromultiplatform.domain.entities.Preset
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import kotlinx.coroutines.flow.Flow

interface SceneRepo {
    /**
     * The Flow's element type is nullable, so collectors must handle a null scene.
     */
    fun getActiveScene(hubId: String): Flow<HubScene?>

    fun getActiveSlot(hubId: String): Int?

    suspend fun getScene(hubId: String, slot: Int): HubScene?

    suspend fun selectSceneSlot(hubId: String, slotIndex: Int)
    suspend fun saveScene(hubId: String, slotIndex: Int, scene: HubScene): Result<Unit>
    suspend fun newEmptyScene(hubId: String)
    suspend fun newSceneFromConnectedPedals(hubId: String)
    suspend fun addPedalToScene(hubId: String, sceneSlot: Int, productType: PedalType): Result<Unit>
    suspend fun removePedalFromScene(hubId: String, sceneSlot: Int)

    suspend fun setChannel(hubId: String, slotIndex: Int, channel: Int)
    suspend fun setEngaged(hubId: String, slotIndex: Int, engagement: Int)

    suspend fun setName(hubId: String, name: String)
    suspend fun setSceneNameAndStore(hubId: String, slotIndex: Int, newName: String)

    suspend fun swapScenes(hubId: String, srcIndex: Int, dstIndex: Int): Result<Unit>
    suspend fun moveScene(hubId: String, srcIndex: Int, dstIndex: Int)

    fun setActiveEditor(hubId: String, slot: Int)

    suspend fun setParam(hubId: String, productId: Int, paramInfo: SendAllInfo, value: Int)
    suspend fun setPedalDataToScene(hubId: String, slotIndex: Int, pedalData: HubPedalData)

    /**
     * Unlike the other members, neither this setter nor its getter takes a hubId, so the flag is
     * not keyed by hub.
     */
    fun setEncounterSelected(isSelected: Boolean)
    fun getEncounterSelected(): Flow<Boolean>

    suspend fun setPedalPresetToScene(hubId: String, slotIndex: Int, preset: Preset)

    suspend fun copyScene(hubId: String, slotIndex: Int)
    suspend fun pasteScene(hubId: String, slotIndex: Int)

    /**
     * The String inside a success is nullable, so a success can still carry no exported data.
     */
    suspend fun exportScene(hubId: String, slotIndex: Int): Result<String?>
    suspend fun importScene(hubId: String, slotIndex: Int, sceneData: String, sceneName: String): Result<Unit>
    
    suspend fun eraseAllScenes(hubId: String): Result<Unit>
}
