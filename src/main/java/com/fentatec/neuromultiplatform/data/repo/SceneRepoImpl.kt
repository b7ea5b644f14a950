/*
 * Keeps the scene being edited for each hub as an in-memory state flow, and moves scenes between
 * that flow and the hub's stored slots through the HubApi obtained from PedalRepo. Edits to pedal
 * data, channels, engagement and bit-level parameters first rewrite the active scene, and some of
 * them then push the changed pedal to the hub. Slot operations (save, copy and paste, swap, move,
 * import, erase) write hub slots and mirror each slot's name into the Hub's presetSlots through
 * pedalRepo.updateHub. Only getActiveScene stores a new hub entry, so the flow must be obtained
 * through it before other calls for their changes to reach that flow's collectors. The pedal slot
 * chosen by setActiveEditor, the copied scene and the encounter flag are single values shared by
 * all hubs.
 */
package com.fentatec.neuromultiplatform.data.repo

import com.fentatec.neuromultiplatform.data.extensions.toNewEditor
import com.fentatec.neuromultiplatform.data.extensions.updateItem
import com.fentatec.neuromultiplatform.data.json.model.pedal.EndianType
import com.fentatec.neuromultiplatform.data.json.model.pedal.PedalParameterDescription
import com.fentatec.neuromultiplatform.data.json.model.pedal.SendAllInfo
import com.fentatec.neuromultiplatform.domain.entities.ErrorEntity
import com.fentatec.neuromultiplatform.domain.entities.Hub
import com.fentatec.neuromultiplatform.domain.entities.HubPedalData
import com.fentatec.neuromultiplatform.domain.entities.HubScene
import com.fentatec.neuromultiplatform.domain.entities.PedalType
import com.fentatec.neuromultiplatform.domain.entities.Preset
import com.fentatec.neuromultiplatform.domain.interfaces.PedalRepo
import com.fentatec.neuromultiplatform.domain.interfaces.SceneRepo
import com.fentatec.neuromultiplatform.infrastructure.communication.HubApi
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import kotlinx.collections.immutable.toImmutableList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

@Suppress("OPT_IN_USAGE")
class SceneRepoImpl(private val pedalRepo: PedalRepo) : SceneRepo {

    /**
     * Holds the active scene flow for each hub, keyed by hub id. Entries are added only by
     * getActiveScene and never removed.
     */
    private var hubStore = mutableMapOf<String, HubScenePersistentObject>()

    /**
     * Shared across hubs and starts false. Exposed as a plain Flow through getEncounterSelected.
     */
    private val _isEncounterSelected: MutableStateFlow<Boolean> = MutableStateFlow(false)

    /**
     * Set by setActiveEditor and stays -1 until then. getActiveSlot returns it for any hub id, and
     * setParam edits only the pedal at this slot.
     */
    var selectedPedalSlot: Int = -1

    /**
     * Scene held by copyScene for pasteScene. It lives only in memory and is shared by all hubs.
     */
    private var copiedScene: HubScene? = null

    init {
        // Hands this repository to pedalRepo as soon as it is built.
        pedalRepo.setSceneRepo(this)
    }

    override fun getActiveScene(hubId: String): Flow<HubScene> {
        // Creates and stores the holder on the first request, so later lookups by the other
        // methods find this same flow.
        if (!hubStore.containsKey(hubId)) hubStore[hubId] = HubScenePersistentObject()
        val hubPO = hubStore[hubId] ?: HubScenePersistentObject()
        return hubPO.activeSceneFlow
    }

    override fun getActiveSlot(hubId: String): Int {
        return selectedPedalSlot
    }

    override suspend fun getScene(hubId: String, slot: Int): HubScene {
        // Waits at most 2000 ms for a connected hub. A timeout, a missing hub or a read error all
        // yield the default scene. swapScenes and moveScene use readStoredScene instead, so a
        // stored scene that fails to read is never overwritten with the default one.
        val hubApi = withTimeoutOrNull(2000) {
            pedalRepo.getConnectedHubApi(hubId).first()
        } ?: return HubScene.defaultScene()

        return when (val sceneResult = hubApi.getScene(slot)) {
            is Result.Success -> {
                sceneResult.value!!
            }

            is Result.Error -> {
                HubScene.defaultScene()
            }
        }
    }

    /**
     * Uses the same 2000 ms wait as getScene, but a timeout gives null so callers stop before
     * writing anything.
     */
    private suspend fun readStoredScene(hubId: String, slot: Int): HubScene? {
        val hubApi = withTimeoutOrNull(2000) {
            pedalRepo.getConnectedHubApi(hubId).first()
        } ?: return null
        // An empty slot answers the read with an error and stands as the default scene; a stored
        // scene that fails to read gives null.
        return when (val sceneResult = hubApi.getScene(slot)) {
            is Result.Success -> sceneResult.value
            is Result.Error -> if (hubApi.sceneExists(slot).exists) null else HubScene.defaultScene()
        }
    }

    /**
     * Asks the hub to load the slot and shows the default scene in the meantime. After 300 ms it
     * reads the slot back through getScene and republishes it under the hub's stored name. It
     * returns quietly when the hub or its API is missing.
     */
    override suspend fun selectSceneSlot(hubId: String, slotIndex: Int) {
        val hub = pedalRepo.getHub(hubId).first() ?: return
        val hubApi = pedalRepo.getConnectedHubApi(hubId).first() ?: return
        val hubPO = hubStore[hubId] ?: HubScenePersistentObject()
        hubApi.loadScene(slotIndex)
        hubPO.activeSceneFlow.emit(
            HubScene.defaultScene()
        )
        delay(300)
        val scene = getScene(hubId, slotIndex)
        // A slot without a stored name is shown as "New scene". This changes the scene object
        // returned by getScene.
        scene.name = hub.presetSlots[slotIndex] ?: "New scene"
        // Re-lays the pedals into five positions indexed by slotIndex. A pedal whose slotIndex is
        // outside 0..4 is dropped, and a later pedal with the same slotIndex replaces an earlier
        // one. Example: pedals with slotIndex 3 and 0 become [p0, null, null, p3, null].
        val slots = MutableList<HubPedalData?>(5) { null }
        scene.pedals.filterNotNull().forEach {
            if (it.slotIndex in 0 until 5) {
                slots[it.slotIndex] = it
            }
        }
        scene.pedals = slots.toImmutableList()
        hubPO.activeSceneFlow.emit(scene)
        return
    }

    /**
     * A blank name replaces the whole scene, pedals included, with the default scene before
     * anything is written.
     */
    override suspend fun saveScene(hubId: String, slotIndex: Int, scene: HubScene): Result<Unit> {
        val hubApi = pedalRepo.getConnectedHubApi(hubId).first() ?: return Result.Error(ErrorEntity.Unknown)
        val hub = pedalRepo.getHub(hubId).firstOrNull() ?: return Result.Error(ErrorEntity.Unknown)
        var sceneToSave = scene
        if (scene.name.isBlank()) {
            sceneToSave = HubScene.defaultScene()
        }

        // Asks the hub to update its connected pedals before the scene is written.
        hubApi.updateConnectedPedals()
        hubApi.setScene(slotIndex, sceneToSave)
        val presetName = sceneToSave.name.ifBlank { "" }
        val updatedPresets = hub.presetSlots.toMutableList()
        // slotIndex must lie within presetSlots. The saved name becomes that slot's label.
        updatedPresets[slotIndex] = presetName
        val updatedHub = hub.copy(presetSlots = updatedPresets.toImmutableList())
        pedalRepo.updateHub(updatedHub)
        val hubPO = hubStore[hubId] ?: HubScenePersistentObject()
        // The saved scene becomes the active one, whatever slot was active before.
        hubPO.activeSceneFlow.value = sceneToSave

        return Result.Success(Unit)
    }

    /**
     * Refreshes engaged, dataSize and data of each pedal from the hub, reading at the pedal's
     * slotIndex used as the hub port. A failed read keeps the pedal as it was. Null positions stay
     * null, so no pedal shifts position.
     */
    private suspend fun syncSceneWithHubData(scene: HubScene, hubApi: HubApi): HubScene {
        val updatedPedals = scene.pedals.map { pedal ->
            if (pedal == null) {
                return@map null
            }
            val currentHubData = hubApi.getFullPedalParams(
                productId = pedal.productId,
                channel = pedal.channel,
                hubPort = pedal.slotIndex
            ).let { result ->
                when (result) {
                    is Result.Success -> result.value
                    is Result.Error -> null
                }
            }

            if (currentHubData != null) {
                pedal.copy(
                    engaged = currentHubData.engaged,
                    dataSize = currentHubData.dataSize,
                    data = currentHubData.data
                )
            } else {
                pedal
            }
        }
        return scene.copy(pedals = updatedPedals.toImmutableList())
    }

    /**
     * Resets the active scene to the default one without touching the hub.
     */
    override suspend fun newEmptyScene(hubId: String) {
        val hubPO = hubStore[hubId] ?: HubScenePersistentObject()
        hubPO.activeSceneFlow.value = HubScene.defaultScene()
        return
    }

    /**
     * Folds the hub's result into a nullable value and drops the error detail.
     */
    private suspend fun getPedalData(
        hubApi: HubApi,
        productId: Int,
        channel: Int,
        hubPort: Int
    ) = when (val fullPedalResult =
        hubApi.getFullPedalParams(
            productId,
            channel,
            hubPort = hubPort
        )
    ) {
        is Result.Success -> {
            fullPedalResult.value
        }

        is Result.Error -> {
            null
        }
    }

    /**
     * Runs on the IO dispatcher and builds the active scene from the pedals the hub reports, named
     * "New scene" and unlocked.
     */
    override suspend fun newSceneFromConnectedPedals(hubId: String) =
        withContext(Dispatchers.IO) {
            val hubApi = pedalRepo.getConnectedHubApi(hubId).first() ?: return@withContext
            val hubPO = hubStore[hubId] ?: HubScenePersistentObject()
            val pedalList = hubApi.getConnectedPedals()
            // update may run this block more than once if the value changes concurrently, which
            // repeats the hub reads. If any pedal read fails, return@withContext leaves both the
            // block and the function, so the active scene stays unchanged.
            hubPO.activeSceneFlow.update { scene ->
                val connectedPedals = MutableList<HubPedalData?>(5) { null }
                pedalList.forEachIndexed { index, pedal ->
                    val pedalData = getPedalData(hubApi, pedal.product_id, pedal.midi_channel, pedal.hubPort) ?:
                    return@withContext
                    // Pedals reporting a slot outside the scene take their position in the connected list
                    if (pedalData.slotIndex < 5) {
                        connectedPedals[pedalData.slotIndex] = pedalData
                    } else {
                        // Example: with a connected list [A reporting slot 2, B reporting slot 9],
                        // A goes to position 2, and B goes to position 1 with its slotIndex
                        // rewritten to 1.
                        pedalData.slotIndex = index
                        connectedPedals[index] = pedalData
                    }
                }
                scene.copy(
                    pedals = connectedPedals.toImmutableList(),
                    name = "New scene", isLocked = false
                )
            }
        }


    /**
     * A physically connected pedal is one of the same product on the hub port equal to sceneSlot,
     * and its full parameters are read from the hub. Otherwise a placeholder with 128 zero data
     * bytes is added. In both cases nothing is added when the scene already holds that product at
     * that slot, and any other pedal at that position is replaced. Nothing is written to the hub.
     */
    override suspend fun addPedalToScene(
        hubId: String,
        sceneSlot: Int,
        productType: PedalType
    ): Result<Unit> {
        val hubApi = pedalRepo.getConnectedHubApi(hubId).first()
            ?: return Result.Error(ErrorEntity.Unknown)
        val pedalList = hubApi.getConnectedPedals()

        // Check if pedal is connected physically
        val connectedPedal = pedalList.firstOrNull {
            it.product_id == productType.productId && it.hubPort == sceneSlot
        }

        val hubPO = hubStore[hubId] ?: HubScenePersistentObject()
        if (connectedPedal == null) {
            // Pedal not connected, add a placeholder
            hubPO.activeSceneFlow.update { scene ->
                val pedal = HubPedalData(
                    productType.productId,
                    sceneSlot,
                    0,
                    0,
                    0,
                    128,
                    "",
                    List(128) { 0.toByte() }.toImmutableList()
                )
                if (scene.pedals.firstOrNull { it?.productId == productType.productId && it.slotIndex == sceneSlot } == null) {
                    addOnFixedPlaceScenePedal(scene, sceneSlot, pedal)
                } else {
                    scene
                }
            }
            // Derives the placeholder's engine name from its zeroed data. This step is skipped
            // when the hub has no stored holder.
            updatePedalEngineName(hubId, sceneSlot, productType.productId, hubApi)
            return Result.Success(Unit)
        }

        // A failed parameter read returns an error and leaves the scene unchanged.
        val pedalData = getPedalData(
            hubApi,
            productType.productId,
            connectedPedal.midi_channel,
            connectedPedal.hubPort
        ) ?: return Result.Error(ErrorEntity.Unknown)

        hubPO.activeSceneFlow.update { scene ->
            if (scene.pedals.firstOrNull { it?.productId == productType.productId && it.slotIndex == sceneSlot } == null) {
                addOnFixedPlaceScenePedal(scene, sceneSlot, pedalData)
            } else scene
        }

        return Result.Success(Unit)
    }

    /**
     * Clears one position without shortening the list, so the other pedals keep their positions.
     * sceneSlot must lie within the current list.
     */
    override suspend fun removePedalFromScene(hubId: String, sceneSlot: Int) {
        val hubPO = hubStore[hubId] ?: HubScenePersistentObject()
        hubPO.activeSceneFlow.update { scene ->
            val updatedScenePedals = (scene.pedals).toMutableList()
            updatedScenePedals[sceneSlot] = null
            scene.copy(pedals = updatedScenePedals.toImmutableList())
        }
    }

    override suspend fun setChannel(hubId: String, slotIndex: Int, channel: Int) {
        val hubApi = pedalRepo.getConnectedHubApi(hubId).first() ?: return
        val hubPO = hubStore[hubId] ?: HubScenePersistentObject()
        // Channels are clamped to 0..15, so 20 becomes 15 and -3 becomes 0.
        val validChannel = channel.coerceIn(0, 15)
        hubPO.activeSceneFlow.update { scene ->
            val pedals = scene.pedals.toMutableList()
            // The scene is searched by the pedal's slotIndex field, but the hub write below reads
            // the pedal at list position slotIndex and uses slotIndex as the hub port.
            val pedalData = pedals.firstOrNull { it?.slotIndex == slotIndex }
            var updatePedals: List<HubPedalData?> = pedals
            if (pedalData != null) {
                updatePedals = updateItem(
                    pedals,
                    pedals.indexOf(pedalData),
                    pedalData.copy(channel = validChannel)
                )
            }
            scene.copy(pedals = updatePedals.toImmutableList())
        }
        val scene = hubPO.activeSceneFlow.value
        // Skips the hub write when the list is shorter than slotIndex or the position is empty.
        if (slotIndex < scene.pedals.size) {
            val pedalData = scene.pedals[slotIndex]
            if (pedalData != null) {
                hubApi.setChannel(pedalData.productId, slotIndex, validChannel)
            }
        }
    }

    /**
     * Updates the engagement in the active scene. It then sends the pedal's full parameters to the
     * hub, but only when a connected pedal has the same product and channel as the pedal at
     * position slotIndex.
     */
    override suspend fun setEngaged(hubId: String, slotIndex: Int, engagement: Int) {
        val hubApi = pedalRepo.getConnectedHubApi(hubId).first() ?: return
        val hubPO = hubStore[hubId] ?: HubScenePersistentObject()
        hubPO.activeSceneFlow.update { hubScene ->
            val pedals = hubScene.pedals.toMutableList()
            val updatedPedal = pedals.firstOrNull { it?.slotIndex == slotIndex }
            val updatedPedals = if (updatedPedal != null) {
                updateItem(pedals, pedals.indexOf(updatedPedal), updatedPedal.copy(engaged = engagement))
            } else {
                pedals
            }
            hubScene.copy(pedals = updatedPedals.toImmutableList())
        }

        val scene = hubPO.activeSceneFlow.value
        if (slotIndex >= scene.pedals.size) return
        val updatedPedalData = scene.pedals[slotIndex]
        val currentPedals = hubApi.getConnectedPedals()
        val currentPedalData =
            currentPedals.firstOrNull { it.product_id == updatedPedalData?.productId && it.midi_channel == updatedPedalData?.channel }

        if (currentPedalData == null || updatedPedalData == null) return

        updatedPedalData.engaged = engagement
        pedalRepo.pauseReadback(1000L)
        hubApi.setFullPedalParams(
            updatedPedalData.productId,
            updatedPedalData.channel,
            updatedPedalData
        )
    }


    /**
     * Only the in-memory name changes; nothing is stored on the hub. ifEmpty keeps a
     * whitespace-only name, while setSceneNameAndStore uses ifBlank and replaces it.
     */
    override suspend fun setName(hubId: String, name: String) {
        pedalRepo.getConnectedHubApi(hubId).first()
        val hubPO = hubStore[hubId] ?: HubScenePersistentObject()
        val sceneName = name.ifEmpty {
            "New scene"
        }
        hubPO.activeSceneFlow.update { scene ->
            scene.copy(name = sceneName)
        }
    }

    /**
     * Stores the whole active scene, not just its name, in hub slot slotIndex and records the name
     * in presetSlots. The active scene is renamed first, so the stored copy carries the new name.
     */
    override suspend fun setSceneNameAndStore(hubId: String, slotIndex: Int, newName: String) {
        val hubApi = pedalRepo.getConnectedHubApi(hubId).first() ?: return
        val hub = pedalRepo.getHub(hubId).firstOrNull() ?: return
        val hubPO = hubStore[hubId] ?: HubScenePersistentObject()
        val sceneName = newName.ifBlank { "New scene" }
        val updatedScene = hubPO.activeSceneFlow.value.copy(
            name = sceneName
        )
        hubPO.activeSceneFlow.emit(updatedScene)
        val updatedPresets = hub.presetSlots.toMutableList()
        updatedPresets[slotIndex] = sceneName
        val updatedHub = hub.copy(presetSlots = updatedPresets.toImmutableList())
        pedalRepo.updateHub(updatedHub)
        hubApi.setScene(slotIndex, updatedScene)

    }

    /**
     * hubId is ignored, so one slot is shared by every hub.
     */
    override fun setActiveEditor(hubId: String, slot: Int) {
        selectedPedalSlot = slot
        return
    }

    /**
     * Rewrites one parameter's bits in the data of the pedal that matches productId at
     * selectedPedalSlot, then re-derives its engine name. The change stays in the active scene and
     * is not sent to the hub. Without a connected hub the previous engine name is kept.
     */
    override suspend fun setParam(hubId: String, productId: Int, paramInfo: SendAllInfo, value: Int) {
        val hubPO = hubStore[hubId] ?: HubScenePersistentObject()
        val hubApi: HubApi? = pedalRepo.getConnectedHubApi(hubId).first()
        hubPO.activeSceneFlow.update { scene ->
            val updatedPedals = scene.pedals.map { pedal ->
                if (pedal?.productId == productId && pedal.slotIndex == selectedPedalSlot) {
                    // Convert List<Byte> to ByteArray
                    val byteArray = pedal.data.toByteArray()
                    // Throws IllegalArgumentException from inside the update block when the
                    // parameter does not fit the pedal's data.
                    updateBitsInByteArray(byteArray, paramInfo, value)
                    val updatedData = byteArray.toList().toImmutableList()
                    val updatedEngineName = hubApi?.parseEngineName(productId, updatedData) ?: pedal.engine
                    pedal.copy(engine = updatedEngineName, data = updatedData)
                } else {
                    pedal
                }
            }
            scene.copy(pedals = updatedPedals.toImmutableList())
        }
    }

    override fun setEncounterSelected(isSelected: Boolean) {
        _isEncounterSelected.value = isSelected
    }

    override fun getEncounterSelected(): Flow<Boolean> {
        return _isEncounterSelected
    }

    /**
     * Replaces the pedal whose slotIndex matches with pedalData. A slot with no pedal is left
     * empty rather than filled. The engine name comes from parsing the new data when a hub is
     * connected, otherwise from pedalData.
     */
    override suspend fun setPedalDataToScene(hubId: String, slotIndex: Int, pedalData: HubPedalData) {
        val hubPO = hubStore[hubId] ?: HubScenePersistentObject()
        val hubApi: HubApi? = pedalRepo.getConnectedHubApi(hubId).first()
        hubPO.activeSceneFlow.update { scene ->
            val pedals = scene.pedals.toMutableList()
            val pedal = pedals.firstOrNull { it?.slotIndex == slotIndex }
            val updatedPedals = if (pedal != null) {
                val updatedEngineName = hubApi?.parseEngineName(pedalData.productId, pedalData.data) ?: pedalData.engine
                updateItem(
                    pedals,
                    pedals.indexOf(pedal),
                    pedalData.copy(engine = updatedEngineName)
                )
            } else {
                pedals
            }
            scene.copy(pedals = updatedPedals.toImmutableList())
        }
        return
    }

    /**
     * Encodes the preset's parameter values into a new data block and replaces the data, dataSize
     * and engine of the pedal at that slot. It then pushes the pedal to the hub when a connected
     * pedal has the same product and channel.
     */
    override suspend fun setPedalPresetToScene(hubId: String, slotIndex: Int, preset: Preset) {
        val hubApi = pedalRepo.getConnectedHubApi(hubId).first() ?: return
        val hubPO = hubStore[hubId] ?: HubScenePersistentObject()
        val editor = preset.toNewEditor()
        // The data length follows from the parameter layout, not from the pedal's previous
        // dataSize.
        val paramsByteArray = paramsToByteArray(editor.parameters, editor.valueMap)
        hubPO.activeSceneFlow.update { scene ->
            val pedals = scene.pedals.toMutableList()
            val pedal = pedals.firstOrNull { it?.slotIndex == slotIndex }
            val updatedPedals = if (pedal != null) {
                // convert paramsByteArray to List<Byte>
                val updatedData = paramsByteArray.toList().toImmutableList()
                val updatedEngineName = hubApi.parseEngineName(pedal.productId, updatedData)
                updateItem(
                    pedals,
                    pedals.indexOf(pedal),
                    pedal.copy(engine = updatedEngineName, dataSize = updatedData.size, data = updatedData)
                )
            } else {
                pedals
            }
            scene.copy(pedals = updatedPedals.toImmutableList())
        }


        val scene = hubPO.activeSceneFlow.value
        if (slotIndex >= scene.pedals.size) return
        val pedalData = scene.pedals[slotIndex]
        val currentPedals = hubApi.getConnectedPedals()
        val currentPedalData = currentPedals.firstOrNull {
            it.product_id == pedalData?.productId && it.midi_channel == pedalData?.channel
        }

        if (currentPedalData == null || pedalData == null) return
        hubApi.setFullPedalParams(
            pedalData.productId,
            pedalData.channel,
            pedalData
        )

        return
    }

    /**
     * Goes through getScene, so a timeout or a read error copies the default scene.
     */
    override suspend fun copyScene(hubId: String, slotIndex: Int) {
        val scene = getScene(hubId, slotIndex)
        copiedScene = scene
        return
    }

    override suspend fun pasteScene(hubId: String, slotIndex: Int) {
        // With nothing copied, this does nothing.
        copiedScene?.let { scene ->
            val hubApi = pedalRepo.getConnectedHubApi(hubId).first() ?: return
            val hub = pedalRepo.getHub(hubId).firstOrNull() ?: return
            hubApi.setScene(slotIndex, scene)
            val updatedPresets = hub.presetSlots.toMutableList()
            updatedPresets[slotIndex] = scene.name.ifBlank { "New scene" }
            val updatedHub = hub.copy(presetSlots = updatedPresets.toImmutableList())
            val hubPO = hubStore[hubId] ?: HubScenePersistentObject()
            // Compares the target slot with the slot set by setActiveEditor.
            if (getActiveSlot(hubId) == slotIndex) {
                hubPO.activeSceneFlow.value = scene
            }
            pedalRepo.updateHub(updatedHub)

        }
    }


    /**
     * Writes the low bitSize bits of intValue into byteArray starting at bit bitIndex. Each byte
     * is filled chunk by chunk, and all other bits stay unchanged. Throws when bitSize is outside
     * 1..32 or the field runs past the end of the array.
     */
    private fun updateBitsInByteArray(
        byteArray: ByteArray,
        paramInfo: SendAllInfo,
        intValue: Int
    ) {
        val bitSize = paramInfo.bitSize
        var bitOffset = paramInfo.bitIndex
        val bigEndian = paramInfo.byteEndianInParam == EndianType.BIG
        require(bitSize in 1..32) { "bitSize must be between 1 and 32" }
        require(bitOffset + bitSize <= byteArray.size * 8) { "bitOffset and bitSize exceed byte array length" }

        // 1 shl 32 wraps to 1 in Kotlin, so a 32-bit field uses an all-ones mask directly.
        val valueMask = if (bitSize == 32) -1 else (1 shl bitSize) - 1
        val truncatedValue = intValue and valueMask
        var remainingBits = bitSize
        var currentByteIndex = bitOffset / 8

        while (remainingBits > 0) {
            // Each pass writes up to the end of the current byte, so every pass after the first
            // starts at bit 0 of the next byte.
            val bitsToWrite = minOf(remainingBits, 8 - (bitOffset % 8))
            var mask: Int
            var bitsToInsert: Int

            if (bigEndian) {
                // Big-endian places each chunk from the high end of the byte. Example: bitIndex 0,
                // bitSize 12, value 0xABC writes 0xBC to byte 0 and 0xA to the high nibble of byte
                // 1.
                mask = ((1 shl bitsToWrite) - 1) shl (8 - (bitOffset % 8) - bitsToWrite)
                // Shifting right by the bits already written drops them, so each pass starts from
                // the next unwritten value bit. Bits above the chunk are masked off before the
                // shift.
                bitsToInsert = ((truncatedValue ushr (bitSize - remainingBits)) and ((1 shl bitsToWrite) - 1)) shl (8 - (bitOffset % 8) - bitsToWrite)
            } else {
                // Little-endian places value bits from the low end of each byte upward. Example:
                // bitIndex 4, bitSize 8, value 0xAB puts 0xB into the high nibble of byte 0 and
                // 0xA into the low nibble of byte 1. Bits shifted past bit 7 fall away in toByte.
                mask = ((1 shl bitsToWrite) - 1) shl (bitOffset % 8)
                bitsToInsert = (truncatedValue ushr (bitSize - remainingBits)) shl (bitOffset % 8)
            }

            // Clear the bits where we plan to insert the new values
            mask = mask.inv()
            // toInt sign-extends the old byte, but toByte keeps only the low eight bits, so the
            // extended bits never reach the array.
            byteArray[currentByteIndex] = ((byteArray[currentByteIndex].toInt() and mask) or bitsToInsert).toByte()

            bitOffset += bitsToWrite
            remainingBits -= bitsToWrite
            currentByteIndex++
        }
    }


    /**
     * Packs each parameter value into a bit field at its sendAll bitIndex, most significant bit
     * first. It then reverses the bytes of whole-byte fields marked BIG. Parameters without
     * sendAll, or without a value in valueMap, are skipped and their bits stay 0.
     */
    private fun paramsToByteArray(
        parameters: Map<String, PedalParameterDescription>,
        valueMap: Map<String, Long>
    ): ByteArray {
        // The output reaches up to the furthest field end; with no parameters it is empty.
        val maxBitIndex = parameters.values.maxOfOrNull { (it.sendAll?.bitIndex ?: 0) + (it.sendAll?.bitSize ?: 0) } ?: 0

        val totalSizeBits = maxBitIndex
        val bitArray = BooleanArray(totalSizeBits)

        for ((key, param) in parameters) {
            val bitPosition = param.sendAll?.bitIndex ?: continue
            val valueToWrite = valueMap[key] ?: continue
            var correctedValue = valueToWrite

            // routing_mode values 0 and 1 are stored as 2 and 3.
            if (key == "routing_mode" && correctedValue < 2) correctedValue += 2

            val bitSize = param.sendAll?.bitSize!!

            for (i in 0 until bitSize) {
                if (bitPosition + i >= bitArray.size) break
                bitArray[bitPosition + i] = ((correctedValue shr (bitSize - i - 1)) and 1L) == 1L
            }
        }

        // Rounds up to whole bytes and packs array bit i into byte i / 8 at mask 0x80 shr (i % 8).
        // Example: bits 1, 0, 1 at indices 0..2 give the single byte 0xA0.
        val byteRes = ByteArray((totalSizeBits + 7) / 8)
        for (byteIdx in byteRes.indices) {
            var byteValue = 0
            for (bitIdx in 0 until 8) {
                val globalBitIdx = byteIdx * 8 + bitIdx
                if (globalBitIdx < totalSizeBits && bitArray[globalBitIdx]) {
                    byteValue = byteValue or (1 shl (8 - bitIdx - 1))
                }
            }
            byteRes[byteIdx] = byteValue.toByte()
        }

        parameters.values.forEach { param ->
            val sendAll = param.sendAll ?: return@forEach // Skip if sendAll is null

            // Example: a 16-bit BIG field at bit 0 holding 0x1234 is packed as [0x12, 0x34] and
            // reversed here to [0x34, 0x12]. All other fields keep the packed order.
            if (sendAll.bitSize >= 8 && sendAll.bitSize % 8 == 0) {
                val byteSize = sendAll.bitSize / 8
                val byteIndex = sendAll.bitIndex / 8

                val temp = ByteArray(byteSize)
                byteRes.copyInto(temp, 0, byteIndex, byteIndex + byteSize)

                if (sendAll.byteEndianInParam == EndianType.BIG) {
                    for (i in temp.indices) {
                        byteRes[byteIndex + i] = temp[byteSize - i - 1]
                    }
                }
            }
        }

        return byteRes
    }

    /**
     * Both scenes are read through readStoredScene before any write, so an unreadable stored scene
     * aborts with nothing changed. An empty slot swaps as the default scene. The active scene is
     * not updated.
     */
    override suspend fun swapScenes(hubId: String, srcIndex: Int, dstIndex: Int): Result<Unit> {
        val hubApi = pedalRepo.getConnectedHubApi(hubId).first() ?: return Result.Error(ErrorEntity.Unknown)
        val hub = pedalRepo.getHub(hubId).firstOrNull() ?: return Result.Error(ErrorEntity.Unknown)
        val srcScene = readStoredScene(hubId, srcIndex) ?: return Result.Error(ErrorEntity.Unknown)
        val dstScene = readStoredScene(hubId, dstIndex) ?: return Result.Error(ErrorEntity.Unknown)
        hubApi.setScene(srcIndex, dstScene)
        hubApi.setScene(dstIndex, srcScene)
        val updatedPresets = hub.presetSlots.toMutableList()
        // The names are swapped along with the scenes, null labels included.
        val srcName = updatedPresets[srcIndex]
        val dstName = updatedPresets[dstIndex]
        updatedPresets[srcIndex] = dstName
        updatedPresets[dstIndex] = srcName
        val updatedHub = hub.copy(presetSlots = updatedPresets.toImmutableList())
        pedalRepo.updateHub(updatedHub)
        return Result.Success(Unit)
    }

    /**
     * Copies the source scene over the destination, whatever it held, then writes the default
     * scene to the source slot. The name moves with the scene and the source label becomes null.
     * The active scene is not updated.
     */
    override suspend fun moveScene(hubId: String, srcIndex: Int, dstIndex: Int) {
        val hubApi = pedalRepo.getConnectedHubApi(hubId).first() ?: return
        val hub = pedalRepo.getHub(hubId).firstOrNull() ?: return
        val srcScene = readStoredScene(hubId, srcIndex) ?: return
        hubApi.setScene(dstIndex, srcScene)
        hubApi.setScene(srcIndex, HubScene.defaultScene())
        val updatedPresets = hub.presetSlots.toMutableList()
        val srcName = updatedPresets[srcIndex]
        updatedPresets[srcIndex] = null
        updatedPresets[dstIndex] = srcName
        val updatedHub = hub.copy(presetSlots = updatedPresets.toImmutableList())
        pedalRepo.updateHub(updatedHub)
    }


    /**
     * Places the pedal at position sceneSlot. A non-empty list too short for sceneSlot is padded
     * to five positions first. An empty list starts as five nulls. Example: three pedals and
     * sceneSlot 4 give [p0, p1, p2, null, pedal].
     */
    private fun addOnFixedPlaceScenePedal(activeScene: HubScene, sceneSlot: Int, pedal: HubPedalData): HubScene {
        val scenePedals: MutableList<HubPedalData?>
        when {
            activeScene.pedals.isNotEmpty() && activeScene.pedals.size <= sceneSlot -> {
                scenePedals = MutableList(5) { null }
                activeScene.pedals.forEachIndexed { index, presetPedal -> scenePedals[index] = presetPedal }
                scenePedals[sceneSlot] = pedal
            }

            activeScene.pedals.isNotEmpty() -> {
                scenePedals = activeScene.pedals.toMutableList()
                scenePedals[sceneSlot] = pedal
            }

            else -> {
                scenePedals = MutableList(5) { null }
                scenePedals[sceneSlot] = pedal
            }
        }
        return activeScene.copy(pedals = scenePedals.toImmutableList())
    }


    /**
     * Returns the hub's export result unchanged.
     */
    override suspend fun exportScene(hubId: String, slotIndex: Int): Result<String> {
        val hubApi = pedalRepo.getConnectedHubApi(hubId).first()
            ?: return Result.Error(ErrorEntity.Unknown)

        return hubApi.exportSceneToString(slotIndex)
    }

    /**
     * Parses the text for the target slot and name, stores the scene, and records its name, with a
     * blank name becoming "New scene". It then refreshes the active scene when that slot is the
     * active one. Any parse error becomes ErrorEntity.Unknown.
     */
    override suspend fun importScene(
        hubId: String,
        slotIndex: Int,
        sceneData: String,
        sceneName: String
    ): Result<Unit> {
        val hubApi = pedalRepo.getConnectedHubApi(hubId).first()
            ?: return Result.Error(ErrorEntity.Unknown)

        val hub = pedalRepo.getHub(hubId).firstOrNull()
            ?: return Result.Error(ErrorEntity.Unknown)

        when (val parseResult = hubApi.parseSceneFromExportString(sceneData, slotIndex, sceneName)) {
            is Result.Success -> {
                val scene = parseResult.value!!
                hubApi.setScene(slotIndex, scene)
                updateHubPresetSlots(hub, slotIndex, scene.name)
                updateActiveSceneIfCurrent(hubId, slotIndex, scene)
                return Result.Success(Unit)
            }

            is Result.Error -> {
                return Result.Error(ErrorEntity.Unknown)
            }
        }
    }

    /**
     * Writes one default scene to every slot counted by presetSlots, clears all labels to null and
     * resets the active scene.
     */
    override suspend fun eraseAllScenes(hubId: String): Result<Unit> {
        val hubApi = pedalRepo.getConnectedHubApi(hubId).first()
            ?: return Result.Error(ErrorEntity.Unknown)

        val hub = pedalRepo.getHub(hubId).firstOrNull()
            ?: return Result.Error(ErrorEntity.Unknown)

        val emptyScene = HubScene.defaultScene()
        val numberOfScenes = hub.presetSlots.size
        for (i in 0 until numberOfScenes) {
            hubApi.setScene(i, emptyScene)
        }

        val clearedPresetSlots = MutableList<String?>(numberOfScenes) { null }.toImmutableList()
        val updatedHub = hub.copy(presetSlots = clearedPresetSlots)
        pedalRepo.updateHub(updatedHub)

        val hubPO = hubStore[hubId] ?: HubScenePersistentObject()
        hubPO.activeSceneFlow.value = HubScene.defaultScene()

        return Result.Success(Unit)
    }

    private suspend fun updateHubPresetSlots(hub: Hub, slotIndex: Int, sceneName: String) {
        val updatedPresets = hub.presetSlots.toMutableList()
        updatedPresets[slotIndex] = sceneName.ifBlank { "New scene" }
        val updatedHub = hub.copy(presetSlots = updatedPresets.toImmutableList())
        pedalRepo.updateHub(updatedHub)
    }

    private fun updateActiveSceneIfCurrent(hubId: String, slotIndex: Int, scene: HubScene) {
        val hubPO = hubStore[hubId] ?: HubScenePersistentObject()
        if (getActiveSlot(hubId) == slotIndex) {
            hubPO.activeSceneFlow.value = scene
        }
    }


    /**
     * Returns when the hub has no stored holder, instead of using a fresh one as the other methods
     * do.
     */
    private fun updatePedalEngineName(hubId: String, slotIndex: Int, productId: Int, hubApi: HubApi) {
        val hubPO = hubStore[hubId] ?: return
        hubPO.activeSceneFlow.update { scene ->
            val updatedPedals = scene.pedals.map { pedal ->
                if (pedal?.productId == productId && pedal.slotIndex == slotIndex) {
                    val updatedEngineName = hubApi.parseEngineName(productId, pedal.data)
                    pedal.copy(engine = updatedEngineName)
                } else {
                    pedal
                }
            }
            scene.copy(pedals = updatedPedals.toImmutableList())
        }
    }


}
