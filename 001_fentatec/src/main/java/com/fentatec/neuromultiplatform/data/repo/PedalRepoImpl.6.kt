package com.fentatec.neuromultiplatform.data.repo

import com.fentatec.neuromultiplatform.data.db.models.toEntity
import com.fentatec.neuromultiplatform.data.editor.NewEditor
import com.fentatec.neuromultiplatform.data.json.neuroDefaultJson
import com.fentatec.neuromultiplatform.data.json.model.pedal.PedalDto
import com.fentatec.neuromultiplatform.data.json.model.pedal.toEditor
import com.fentatec.neuromultiplatform.data.store.pedal.PedalKey
import com.fentatec.neuromultiplatform.data.store.pedal.PedalStore
import com.fentatec.neuromultiplatform.data.store.pedal.toCommon
import com.fentatec.neuromultiplatform.domain.entities.Pedal
import com.fentatec.neuromultiplatform.domain.interfaces.AppSettingsRepo
import com.fentatec.neuromultiplatform.domain.interfaces.PedalRepo
import com.fentatec.neuromultiplatform.infrastructure.trs.Trs
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.toImmutableList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update

/**
 * Pedal repository. It handles removing pedals, renaming them, managing preset
 * slots, selecting presets on the hardware and loading pedal editors.
 */
class PedalRepoImpl(
  private val storage: PedalStore,
  private val appSettingsRepo: AppSettingsRepo,
  private val trs:Trs,
): PedalRepo {

  companion object {
    var lastReedBackMap: Map<String, Long> = mapOf()
    var lastSendAll: Map<String, Long> = mapOf()
  }

  /**
   * pedalEditorMap stores editor for every fully loaded pedal.
   * In other words it is a cache.
   */
  private val pedalEditorMap: MutableStateFlow<Map<String, NewEditor>> = MutableStateFlow(mapOf())

  private var activeEditor: Flow<NewEditor?>? = null


  override suspend fun removePedal(pedalId: String) {
    val toDelete = storage.getStore()
      .read(PedalKey.Read.ByLocalPedalId(pedalId), false).firstOrNull()
    toDelete?.toEntity()?.toCommon()?.let { storage.markPedalAsDeleted(it) }
    // The `?: return` skips the clear when no pedal matches the id. When one does match, it is
    // marked as deleted before its stored record is cleared.
    storage.getStore().clear(toDelete?.toEntity()?.toCommon() ?: return)
  }

  override suspend fun setName(pedal: Pedal, name: String) {
    storage.getStore().write(PedalKey.Write.ById(pedal.id), pedal.copy(name = name).toCommon())
  }

  /**
   * A pedal without a remote id yields a single null instead of slots.
   */
  override fun getPresetSlots(pedal: Pedal): Flow<ImmutableList<String?>?> {
    return pedal.remoteId
      ?.let {
        storage.getStore().read(PedalKey.Read.ByPedalId(pedal.id, it), false)
          .map { dbto -> dbto?.toEntity()?.presetSlots }
      } ?: flowOf(null)
  }

    override fun getTrsConnectionInfo(): Flow<Boolean?> {
        return trs.isPlugged.onEach {
            if (!it)
                // Losing the TRS connection falls back to headphone mode.
                appSettingsRepo.switchCurrentEditorTrsMode(EditorTrsMode.HEADPHONES)
        }
    }

  override suspend fun replacePresetSlot(
    pedal: Pedal,
    newIndex: Int,
    previousIndex: Int,
    preset: String?,
  ) {
    // Clearing the previous slot before filling the new one keeps the preset when both indices are
    // equal. An index outside the slot list throws.
    val updatedPresetSlots = pedal.presetSlots.toMutableList().apply {
      set(previousIndex, null)
      set(newIndex, preset)
    }

    with(storage) {
      getStore().write(PedalKey.Write.ById(pedal.id), pedal.copy(presetSlots = updatedPresetSlots.toImmutableList()).toCommon())
    }
  }

  override suspend fun selectPresetSlot(pedalId: String, slotIndex: Int) {
    // Without a connected pedal API or a stored pedal, no preset is loaded.
    val pedalApi = getConnectedPedalApi(pedalId).first() ?: return
    val pedal = getPedal(pedalId).first() ?: return

    // For example, slot 1 loads preset 4 and slot 4 loads preset 1.
    if (pedal.type.pedalHardwareSetup?.is24X() == true) { // 2.4X pedals address their presets shifted by three slots
      if (slotIndex < 3) {
        pedalApi.loadMemoryPreset(slotIndex + 3)
      } else
        pedalApi.loadMemoryPreset(slotIndex - 3)
    } else {
      // Uses the raw slot index when the pedal type has no address map or no entry for this slot.
      val pedalIndex = pedal.type.burnPresetAddressMap?.get(slotIndex) ?: slotIndex
      pedalApi.loadMemoryPreset(pedalIndex)
    }
  }

  /**
   * Marks specified preset slot as empty
   */
  override suspend fun removePreset(pedal: Pedal, index: Int) {
    val updatedPresetSlots = pedal.presetSlots.toMutableList().apply {
      set(index, null)
    }
    with(storage) {
      getStore().write(PedalKey.Write.ById(pedal.id), pedal.copy(presetSlots = updatedPresetSlots.toImmutableList()).toCommon())
    }
  }

  // --- Editor api

  fun getActiveEditor() = activeEditor

  fun setActiveEditor(activeEditor: Flow<NewEditor?>?) {
    this.activeEditor = activeEditor
  }

  override fun getEditor(pedalId: String): Flow<NewEditor?> {
    return flow<NewEditor?> {
        // A missing pedal, type or JSON emits null and leaves the editor cache unchanged.
        val editor = getPedal(pedalId).first()?.type?.json?.let {
            toEditor(neuroDefaultJson.decodeFromString<PedalDto>(it))
        } ?: return@flow emit(null)
          pedalEditorMap.update { it.toMutableMap().apply {
              put(pedalId,editor) }
          }
        emit(editor)
    }.also {
        // Holds the flow from before `flowOn` and is replaced on every call, even if the flow is
        // never collected.
        activeEditor = it
    }
        .flowOn(Dispatchers.IO)
  }


}
