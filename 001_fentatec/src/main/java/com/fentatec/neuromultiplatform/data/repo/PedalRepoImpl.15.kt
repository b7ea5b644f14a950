package com.fentatec.neuromultiplatform.data.repo

import com.fentatec.neuromultiplatform.domain.entities.PedalType
import com.fentatec.neuromultiplatform.domain.interfaces.PedalRepo
import com.fentatec.neuromultiplatform.infrastructure.communication.PedalApi
import java.util.Collections
import kotlinx.collections.immutable.toImmutableList
import kotlinx.coroutines.flow.first

class PedalRepoImpl : PedalRepo {

    // positions without preset info get a null name
    private suspend fun getSelectorPresetsInfo(pedalApi: PedalApi, pedalType: PedalType): List<String?> {
        val list = mutableListOf<String?>()
        // With no backup structure or start address, an empty list is returned.
        val backupStructure = pedalType.backupStructure ?: return list
        val selectorPositionStartAddress = backupStructure.selectorPositionStartAddress ?: return list

        for (selectorPosition in backupStructure.selectorPositions.indices)
            list.add(
                pedalApi.getPreset(
                    selectorPositionStartAddress + (selectorPosition * 4096),
                    selectorPosition
                )?.name
            )

        return list
    }

    override suspend fun swapPedalMemoryPresets(pedalType: PedalType, pedalId: String, srcIndex: Int, dstIndex: Int) {
        val pedalApi = getConnectedPedalApi(pedalId).first()
        if (pedalType.pedalHardwareSetup?.is24X() == true) {
            // 24X pedals use shifted preset indices
            val srcIndexMapped = if (srcIndex < 3) srcIndex + 3 else srcIndex - 3
            val dstIndexMapped = if (dstIndex < 3) dstIndex + 3 else dstIndex - 3
            pedalApi?.swapPreset(245760, srcIndexMapped, dstIndexMapped)
        } else {
            val presetStartAddress = pedalType.pedalHardwareSetup?.presetStartAddress ?: 0
            pedalApi?.swapPreset(presetStartAddress, srcIndex, dstIndex)
        }
        // Runs even when no pedal API is connected, and uses the caller's indices, not the mapped
        // ones.
        updatePedal(pedalId) { pedal ->
            val presetSlots = pedal.presetSlots.toMutableList()
            Collections.swap(presetSlots, srcIndex, dstIndex)
            pedal.copy(presetSlots = presetSlots.toImmutableList())
        }
    }

    override suspend fun movePedalMemoryPreset(pedalType: PedalType, pedalId: String, srcIndex: Int, dstIndex: Int) {
        val pedalApi = getConnectedPedalApi(pedalId).first()
        // Without a cached pedal nothing is moved, on the pedal or in the cache.
        val pedal = getPedal(pedalId).first() ?: return
        // Read before any hardware call so the burned copy keeps the source's name; null if
        // srcIndex is out of range.
        val srcPresetName = pedal.presetSlots.getOrNull(srcIndex)
        if (pedalType.pedalHardwareSetup?.is24X() == true) {
            // 24X pedals use shifted preset indices
            val srcIndexMapped = if (srcIndex < 3) srcIndex + 3 else srcIndex - 3
            val dstIndexMapped = if (dstIndex < 3) dstIndex + 3 else dstIndex - 3
            pedalApi?.movePreset(245760, srcIndexMapped, dstIndexMapped)
        } else {
            val srcPresetIndex = pedalType.burnPresetAddressMap?.get(srcIndex) ?: srcIndex
            val dstPresetIndex = pedalType.burnPresetAddressMap?.get(dstIndex) ?: dstIndex
            val presetStartAddress = pedalType.pedalHardwareSetup?.presetStartAddress ?: 0
            pedalApi?.run {
                // load source memory preset
                loadMemoryPreset(srcPresetIndex)
                // burn on target
                burnPreset(dstPresetIndex, srcPresetName)
                // erase source memory
                erasePreset(presetStartAddress, srcIndex)
            }
        }
        updatePedal(pedalId) { updated ->
            val presetSlots = updated.presetSlots.toMutableList()
            // Copy before clearing; in the other order the source entry would be lost.
            presetSlots[dstIndex] = presetSlots[srcIndex]
            presetSlots[srcIndex] = ""
            updated.copy(presetSlots = presetSlots.toImmutableList())
        }
    }

}
