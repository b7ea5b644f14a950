/*
 * Describes the three ways an editor screen can be opened: editing a pedal slot, editing through a
 * hub, or editing a preset. InitializeGlobalEditorUseCase reads pedalId only from PedalEditing and
 * presetId only from PresetEditing.
 */
package com.fentatec.neuromultiplatform.domain.usecases.editor

interface EditorScreenArgs {

    class PedalEditing(
        val pedalId: String,
        val slotIndex: Int,
        val presetName: String,
        val isMidiMapShowed: Boolean,
        val pedalMemoryActions: PedalMemoryActions? = null
    ): EditorScreenArgs

    class HubEditing(
        val hubId: String? = null,
        val pedalId: String,
        val slotIndex: Int? = null,
        val productId: Int? = null,
        val presetId: String? = null,
        val published: Boolean = false,
        val shouldCreateScene: Boolean? = false,
        val pedalMemoryActions: PedalMemoryActions? = null
    ): EditorScreenArgs

    /**
     * Each default construction bumps a shared counter, so two args for the same preset and flag
     * differ under data-class equals: the first gets 1, the next 2.
     */
    data class PresetEditing(val presetId: String, val published: Boolean, val instanceIndex:Int = nextIndex()): EditorScreenArgs{
        companion object {
            private var currentIndex = 0
            private fun nextIndex(): Int = ++currentIndex
        }
    }
}
