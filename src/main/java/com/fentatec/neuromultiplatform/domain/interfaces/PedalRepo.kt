/*
 * Declares the contract for pedal and hub data: connected pedals, preset slots, editors, parameter
 * sends, preset burning, TRS calibration, firmware and backups. Observable state is returned as
 * Flow, and operations on storage or hardware are suspend functions, many returning a nullable
 * Result, so callers must handle a null as well as the Result itself. Pedals are mostly addressed
 * by a String id, and a SceneRepo is supplied through setSceneRepo rather than as an argument to
 * other methods.
 */
package com.fentatec.neuromultiplatform.domain.interfaces

import com.fentatec.neuromultiplatform.data.editor.NewEditor
import com.fentatec.neuromultiplatform.data.json.model.pedal.ParametricSendInfo
import com.fentatec.neuromultiplatform.data.json.model.pedal.PedalParameterDescription
import com.fentatec.neuromultiplatform.data.parse.entity.ParsePedalResponse
import com.fentatec.neuromultiplatform.data.repo.PedalConnection
import com.fentatec.neuromultiplatform.domain.entities.FirmwareUpdateResponse
import com.fentatec.neuromultiplatform.domain.entities.Hub
import com.fentatec.neuromultiplatform.domain.entities.HubPedalData
import com.fentatec.neuromultiplatform.domain.entities.Pedal
import com.fentatec.neuromultiplatform.domain.entities.PedalTrsCalibration
import com.fentatec.neuromultiplatform.domain.entities.PedalTrsSettings
import com.fentatec.neuromultiplatform.domain.entities.PedalType
import com.fentatec.neuromultiplatform.domain.entities.Preset
import com.fentatec.neuromultiplatform.domain.entities.editor.EditorElementValue
import com.fentatec.neuromultiplatform.domain.entities.editor.NewEditorElement
import com.fentatec.neuromultiplatform.infrastructure.communication.HubApi
import com.fentatec.neuromultiplatform.infrastructure.communication.PedalApi
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.ImmutableMap
import kotlinx.coroutines.flow.Flow

interface PedalRepo  {
    fun getConnectedPedals(): Flow<ImmutableList<Pedal>>
    fun getConnectedPedalApis(): Flow<ImmutableMap<String, PedalApi>>
    fun getIsFirstSync(): Flow<Boolean>
    fun getPedalsByUserID(userId: String): Flow<ImmutableList<Pedal>>
    fun getHubs(): Flow<ImmutableList<Hub>>
    fun getPedals(): Flow<ImmutableList<Pedal>>
    suspend fun getAllPedals(creatorId: String): ImmutableList<ParsePedalResponse>?
    fun getAdditionalProductId(productId: Int): Int?
    fun getPedal(condition: (Pedal) -> Boolean): Flow<Pedal?>
    /**
     * Overload of the predicate-based getPedal that looks up by id; both emit a nullable Pedal.
     */
    fun getPedal(id: String): Flow<Pedal?>
    fun getHub(id: String): Flow<Hub?>
    /**
     * update maps the current Pedal to its replacement, so callers pass a transform rather than a
     * finished object; productId is optional and defaults to null.
     */
    suspend fun updatePedal(pedalId: String, productId: Int? = null, update: (Pedal) -> Pedal)
    suspend fun addNewPedal(pedal: Pedal): Result<String>?
    suspend fun removePedal(pedalId: String)
    suspend fun setName(pedal: Pedal, name: String)
    fun getConnectedPedalApi(pedalId: String): Flow<PedalApi?>
    fun getPedalConnection(pedalId: String): Flow<PedalConnection>
    fun getConnectedHubApi(pedalId: String): Flow<HubApi?>
    /**
     * Both the list and each slot name in it may be null.
     */
    fun getPresetSlots(pedal: Pedal): Flow<ImmutableList<String?>?>
    fun getTrsConnectionInfo(): Flow<Boolean>
    /**
     * The whole pair may be null, and the HubPedalData half may also be null on its own while the
     * editor is present.
     */
    suspend fun singleReadBack(pedalId: String, pedalJson: String, selectedSlot: Int): Pair<NewEditor, HubPedalData?>?
    suspend fun replacePresetSlot(pedal: Pedal, newIndex: Int, previousIndex: Int, preset: String?)
    suspend fun selectPresetSlot(pedalId: String, slotIndex: Int)
    suspend fun removePreset(pedal: Pedal, index: Int)

    /**
     * It neither suspends nor returns a value, so its progress can only be observed through
     * getPedalPresetsUpdateInProgress.
     */
    fun updatePedalPresets(
        pedalId: String,
        pedalApi: PedalApi,
        pedalType: PedalType,
    )

    fun getPedalPresetsUpdateInProgress(): Flow<Boolean>
    fun getEditor(pedalId: String): Flow<NewEditor?>
    fun getCurrentStateEditor(pedalId: String): Flow<NewEditor?>
    fun getHardwareOptionsEditorPage(pedalId: String, productId: Int): Flow<NewEditor?>
    /**
     * T must be a non-null type; only updatedValue is typed by it, while elementId and
     * updatedEditorElement are not.
     */
    suspend fun <T : Any> updateEditorElementValue(
        pedal: Pedal,
        elementId: String,
        updatedEditorElement: NewEditorElement,
        updatedValue: EditorElementValue<T>
    )

    fun pauseReadback(duration: Long)
    /**
     * One overload addresses a pedal by id, and the other takes a hub id together with a
     * productId.
     */
    suspend fun setControlValue(pedalId: String, parameterDescription: PedalParameterDescription, value: Long)
    suspend fun setControlValue(hubId: String, productId: Int, parameterDescription: PedalParameterDescription, value: Long)
    suspend fun setData(pedalId: String, data: Array<UByte>)
    suspend fun setCombinedControlValue(pedalId: String, parametricSendInfo: ParametricSendInfo, value: Int)
    suspend fun sendAll(pedalId: String, editor: NewEditor, productId: Int? = null)
    /**
     * slotName may be null and productId defaults to null, while burnFromPreset and the other
     * preset-based writes require a productId.
     */
    suspend fun burn(pedalId: String, slotIndex: Int, slotName: String?, productId: Int? = null)
    suspend fun burnTrs(productId: Int, slotIndex: Int)
    suspend fun burnFromPreset(
        preset: Preset,
        slotIndex: Int,
        slotName: String?,
        productId: Int,
    )
    suspend fun renamePreset(preset: Preset, slotIndex: Int, newName: String?, productId: Int)
    suspend fun copyPreset(preset: Preset, slotIndex: Int, productId: Int)
    suspend fun pastePreset(slotIndex: Int, productId: Int)
    suspend fun getCopiedPresetName(): String?
    suspend fun burnFromPresetByTrs(preset: Preset, slotIndex: Int, slotName: String?, productId: Int)
    fun applyTrsSettings(trsSettings: PedalTrsSettings)
    fun getTrsCalibration(): Flow<PedalTrsCalibration?>
    /**
     * None of the calibration calls returns a value, so getTrsCalibration is the only member here
     * that exposes calibration state.
     */
    fun startTrsCalibration()
    fun confirmTrsCalibrationStep(confirm: Boolean)
    fun setMinVolumeTrsCalibration(minVolume: Float)
    fun setMaxVolumeTrsCalibration(maxVolume: Float)
    fun finishTrsCalibration()
    /**
     * forceProductType is optional but placed before the required firmwareFile, so callers that
     * omit it must pass firmwareFile by name.
     */
    suspend fun updateFirmware(pedalId: String, forceProductType: Int? = null, firmwareFile: String): FirmwareUpdateResponse?
    fun getPresetParamsAsByteArray(
        parameters: Map<String, PedalParameterDescription>,
        valueMap: Map<String, Long>,
        isHubParamsExcluded: Boolean,
    ): ByteArray
    fun getConnectedNotAddedPedal(): Flow<Pedal?>
    /**
     * The three memory-preset operations take both the PedalType and the pedal id, and swap and
     * move also take source and destination indexes.
     */
    suspend fun swapPedalMemoryPresets(pedalType: PedalType, pedalId: String, srcIndex: Int, dstIndex: Int)
    suspend fun movePedalMemoryPreset(pedalType: PedalType, pedalId: String, srcIndex: Int, dstIndex: Int)
    suspend fun erasePedalMemoryPreset(pedalType: PedalType, pedalId: String, presetIndex: Int)
    suspend fun getPedalBackup(pedalId: String): Result<String>?
    suspend fun loadPedalBackup(pedalId: String, backup: String): Result<Unit>?
    suspend fun updateHub(hub: Hub)

    fun setHubHardwareOptions(hubId: String, data: Map<String, Long>)
    suspend fun setHubPedalChannel(hubId: String, pedalId: String, channel: Int)

    fun setSceneRepo(sceneRepo: SceneRepo)
    suspend fun getHostId(pedalId: String): String?
    suspend fun applyDataToActiveEditor(data: ByteArray)

    /**
     * Returns a nullable Boolean, so callers must handle null separately from false.
     */
    suspend fun getIsNemesisADT(pedalId: String): Boolean?
}
