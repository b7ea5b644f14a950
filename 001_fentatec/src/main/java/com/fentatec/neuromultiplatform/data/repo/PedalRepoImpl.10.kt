package com.fentatec.neuromultiplatform.data.repo

import com.fentatec.neuromultiplatform.data.extensions.toNewEditor
import com.fentatec.neuromultiplatform.domain.entities.Preset
import com.fentatec.neuromultiplatform.domain.entities.aboutPedal
import com.fentatec.neuromultiplatform.domain.entities.toPedalType
import com.fentatec.neuromultiplatform.domain.interfaces.PedalRepo
import com.fentatec.neuromultiplatform.infrastructure.communication.trs_commands.BurnPresetTrsCommand
import com.fentatec.neuromultiplatform.infrastructure.trs.Trs
import kotlinx.collections.immutable.mutate
import kotlinx.collections.immutable.toPersistentList
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull

class PedalRepoImpl(
    internal val trs: Trs
) : PedalRepo {

    override suspend fun burnTrs(
        productId: Int,
        slotIndex: Int
    ) {
        // The plug state is read once; when it is unplugged nothing is sent and no error is
        // raised.
        val isPlugged = trs.isPlugged.value
        if (isPlugged){
            sendPedalCommandUsingTrs(
                BurnPresetTrsCommand(
                    productId = productId,
                    preset = slotIndex.toByte()
                ),
                productId = productId,
            )
        }
    }

    override suspend fun burnFromPreset(
        preset: Preset,
        slotIndex: Int,
        slotName: String?,
        productId: Int,
    ) {

        // Waits for the first emission of connected pedals and returns silently when none has this
        // product id.
        val pedal = connectedPedals.first().find { it.type.productId == productId } ?: return

        val isDraggedOwnPreset = preset.pedalInfo.productId == pedal.type.productId
        val isPedalSupportOtherPreset = pedal.type.aboutPedal?.compatiblePedals
            ?.contains(preset.pedalInfo.productId) == true

        // A preset is applied only to its own product or to a product that lists it as compatible;
        // otherwise nothing is sent.
        if (isDraggedOwnPreset || isPedalSupportOtherPreset) {
            // All preset values are sent before the burn is issued for the slot.
            sendAll(
                pedalId = pedal.id,
                editor = preset.toNewEditor()
            )
            burn(
                pedalId = pedal.id,
                slotIndex = slotIndex,
                slotName = slotName
            )
        }
    }

    override suspend fun renamePreset(preset: Preset, slotIndex: Int, newName: String?, productId: Int) {
        val pedal = connectedPedals.first().find { it.type.productId == productId } ?: return

        updatePedal(
            pedalId = pedal.id,
            productId = pedal.type.productId,
            update = { oldPedal ->
                val newPedalValues = oldPedal.values.toPersistentList()
                    .mutate { newValues ->
                        newValues[CurrentPresetAddress] = slotIndex
                        // A null name stores "Preset name" locally, while burnPreset still
                        // receives the null.
                        newValues[CurrentPresetId] = newName ?: "Preset name"
                    }

                oldPedal.copy(
                    values = newPedalValues
                )
            }
        )
        // Map the slot index to the address the pedal burns it at
        val presetSlot = if (pedal.type.pedalHardwareSetup?.is24X() == true) {
            // Swaps the two groups of three slots: slot 0 burns at 3 and slot 5 at 2.
            if (slotIndex < 3) slotIndex + 3 else slotIndex - 3
        } else {
            // Without a map, or without an entry for this slot, the slot index is used as is.
            pedal.type.burnPresetAddressMap?.get(slotIndex) ?: slotIndex
        }

        getConnectedPedalApi(pedal.id).firstOrNull()?.burnPreset(
            slot = presetSlot,
            name = newName
        )
    }

    /**
     * Holds only the last copied preset; pasting does nothing until a copy has been made.
     */
    private var copiedPreset: Preset? = null
    private var presetsStartAddress: Int = 0
    override suspend fun copyPreset(
        preset: Preset,
        slotIndex: Int,
        productId: Int
    ) {
        copiedPreset = preset
        // 24X hardware uses a fixed preset start address
        presetsStartAddress = when {
            preset.pedalInfo.toPedalType().pedalHardwareSetup?.is24X() == true -> 245760
            else -> preset.pedalInfo.toPedalType().pedalHardwareSetup?.presetStartAddress ?: 0
        }
    }

    override suspend fun pastePreset(
        slotIndex: Int,
        productId: Int
    ){
        val pedal = connectedPedals.first().find { it.type.productId == productId } ?: return
        val pedalApi = getConnectedPedalApi(pedal.id).firstOrNull()
        // With no pedal API the paste step is skipped, but burnFromPreset still runs.
        copiedPreset?.let { preset ->
            pedalApi?.pastePreset(
                            startAddress = presetsStartAddress,
                            targetSlot = slotIndex
                        )
            burnFromPreset(
                preset = preset,
                slotIndex = slotIndex,
                slotName = preset.name,
                productId = productId
            )
        }
    }

    override suspend fun getCopiedPresetName(): String? {
        return copiedPreset?.name
    }

    override suspend fun burnFromPresetByTrs(
        preset: Preset,
        slotIndex: Int,
        slotName: String?,
        productId: Int
    ) {
        // The preset's own id is passed as the pedal id here.
        sendAll(
            pedalId = preset.id,
            editor = preset.toNewEditor(),
            productId = productId,
        )
        burn(
            pedalId = preset.id,
            slotIndex = slotIndex,
            slotName = slotName,
            productId = productId
        )
    }

}
