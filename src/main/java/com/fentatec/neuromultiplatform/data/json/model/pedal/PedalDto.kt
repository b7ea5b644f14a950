/*
 * Turns a deserialized pedal description into domain objects: a PedalType entity, a preset editor
 * and a hardware options editor. Each editor is built in stages. Parameter descriptions come from
 * the pedal structure's sending lists, controls are built against those descriptions, and blocks
 * are resolved in passes from the controls. Segments are added when present, and pages then pick
 * elements by key from the combined map. On non-desktop platforms, elements marked mobileIgnored
 * are dropped at every stage. Filters and side effects become a visibility function and an effect
 * map for NewEditorImpl, and grouped bit-field parameters are hardcoded per product id.
 */
package com.fentatec.neuromultiplatform.data.json.model.pedal

import com.fentatec.neuromultiplatform.app.platform
import com.fentatec.neuromultiplatform.data.editor.Effect
import com.fentatec.neuromultiplatform.data.editor.EffectType
import com.fentatec.neuromultiplatform.data.editor.NewEditor
import com.fentatec.neuromultiplatform.data.editor.NewEditorImpl
import com.fentatec.neuromultiplatform.data.json.model.pedal.controls.ControlDto
import com.fentatec.neuromultiplatform.data.json.neuroDefaultJson
import com.fentatec.neuromultiplatform.domain.entities.PedalType
import com.fentatec.neuromultiplatform.domain.entities.SendType
import com.fentatec.neuromultiplatform.domain.entities.editor.NewEditorElement
import com.fentatec.neuromultiplatform.domain.entities.editor.NewEditorPage
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.persistentListOf
import kotlinx.collections.immutable.toImmutableList
import kotlinx.collections.immutable.toImmutableMap
import kotlinx.collections.immutable.toPersistentList
import kotlinx.serialization.Serializable

/**
 * Optional fields default to null, so the JSON may omit them; toPedalType replaces the null
 * sortOrder and isNewPedal with 0 and false.
 */
@Serializable
data class PedalDto(
    val minAppVersion: MinAppVersionDto,
    val minPedalFirmwareVersion: String,
    val id: String,
    val productId: Int,
    val sortOrder: Int? = null,
    val isNewPedal: Boolean? = null,
    val name: String,
    val shortName: String,
    val subName: String,
    val color: String,
    val imageUrl: String,
    val imageSmallUrl: String,
    val presetEditor: PresetEditorDto,
    val hardwareOptionsEditor: HardwareOptionsEditorDto,
    val pedalStructure: PedalStructureDto,
    val pedalHardwareSetup: PedalHardwareSetupDto? = null,
    val aboutPedal: AboutPedalDto,
) {
    /**
     * A non-null id argument overrides the DTO's own id. Connection type values unknown to
     * findByValue are silently dropped. Burn options become a map from list position to value, so
     * three options give keys 0, 1 and 2. The json field re-encodes this whole DTO with
     * neuroDefaultJson, so the entity carries a serialized copy of its source.
     */
    fun toPedalType(id: String? = null): PedalType {
        val pedalStructureDto = pedalStructure

        return PedalType(
            id = id ?: this.id,
            name = this.name,
            shortName = shortName,
            sortOrder = sortOrder ?: 0,
            isNewPedal = isNewPedal ?: false,
            effectName = this.subName,
            imageUrl = this.imageUrl,
            smallImageUrl = this.imageSmallUrl,
            color = this.color,
            productId = this.productId,
            availableConnectionTypes = pedalStructureDto.availableConnectionTypes.mapNotNull { id ->
                PedalType.ConnectionType.findByValue(id)
            }.toImmutableList(),
            presetSlotsAmount = pedalStructureDto.presetMemorySlotsAmount,
            defaultPresetSlotsName = defaultPresetSlotsName(pedalStructureDto),
            burnPresetAddressMap = pedalStructureDto.burnOptions?.mapIndexed { i, dto -> i to dto.value }
                ?.toMap()?.toImmutableMap(),
            hardwareOptionsReadMessageType = pedalStructureDto.hardwareOptionsReadType.toReadType(),
            midiMapStructure = pedalStructureDto.midiMapStructure.toMidiMap(),
            backupStructure = pedalStructureDto.backupStructure?.toEntity(),
            pedalHardwareSetup = pedalHardwareSetup?.toEntity(productId),
            json = neuroDefaultJson.encodeToString(serializer(), this)
        )
    }

    // 128 preset slots (empty unless a default preset names them), followed by the selector positions
    private fun defaultPresetSlotsName(
        pedalStructure: PedalStructureDto
    ): ImmutableList<String> {
        // The 128-entry size is fixed here regardless of presetMemorySlotsAmount.
        val slots = MutableList(128) { "" }
        // With no default presets, all 128 titles stay empty strings.
        pedalStructure.defaultPresets?.forEach { preset ->
            if (preset.index in slots.indices) {
                // Indices outside 0..127 are skipped; if two presets share an index, the later
                // one's title wins.
                slots[preset.index] = preset.title
            }
        }

        // With three selector positions the result has 131 entries, and the positions sit at
        // indices 128 to 130.
        return (slots + (pedalStructure.backupStructure?.selectorPositions ?: emptyList()))
            .toPersistentList()
    }
}

/**
 * The order of steps matters: controls must exist before blocks can reference them, and blocks
 * must exist before segments and pages look elements up by key.
 */
fun PedalDto.toEditor(): NewEditor {
    // Built with associate, so if two parameters share an id the last one wins.
    val pedalParametersInfo = toPedalParameterInfoMap(pedalStructure.parametersForSending)
    // Product ids without a hardcoded group yield an empty map.
    val combined = combinedParamMap(productId)
    // Each control receives its map key as its id.
    val controls = presetEditor.controls.mapValues { it.value.toControlEditorElement(it.key, pedalParametersInfo) }
    val blocks = getBlocks(presetEditor.blocks, controls)
    // Map plus lets the right operand win, so a control sharing a key with a block replaces that
    // block here.
    val allBlocks = blocks + controls
    // Segments are resolved only against blocks and controls, so a segment cannot contain another
    // segment. Without segments, the lookup map is just the blocks and controls.
    val allSegments = presetEditor.segments?.let { getSegments(it, allBlocks) + allBlocks } ?: allBlocks
    // Page entries whose key is not in allSegments are dropped silently by toPage.
    val pages = presetEditor.pages.map { it.toPage(allSegments) }.toPersistentList()
    return NewEditorImpl(
        productId,
        pedalParametersInfo,
        combined,
        allSegments,
        pages,
        filter = pedalStructure.filters?.getFilters(),
        sideEffects = pedalStructure.sideEffects?.toSideEffects()
    )
}

/**
 * Builds a one-page editor from the hardware options section, with no combined parameters, filter
 * or side effects. The single page reuses the pedal id and color, has an empty title and is always
 * enabled.
 */
fun PedalDto.toHardwareOptionsEditor(): NewEditor {
    // Uses the hardware options sending list, not the preset one, so parameter ids resolve against
    // a different set.
    val pedalParametersInfo = toPedalParameterInfoMap(pedalStructure.hardwareOptionsParametersForSending)
    val controls = getControls(hardwareOptionsEditor.controls, pedalParametersInfo)
    val blocks = getBlocks(hardwareOptionsEditor.blocks, controls)
    // Here blocks are the right operand, so on a key clash a block wins over a control, the
    // opposite of toEditor.
    val allBlocks = controls + blocks
    return NewEditorImpl(
        productId,
        pedalParametersInfo,
        mapOf(),
        allBlocks,
        persistentListOf(
            NewEditorPage(
                id,
                title = "",
                hardwareOptionsEditor.page
                    .filter { platform.isDesktop || !it.mobileIgnored }
                    .map {
                        // Unlike toPage, a missing key here throws IllegalArgumentException with
                        // the element type and key in the message, instead of skipping the entry.
                        requireNotNull(allBlocks[it.key]) { "${it.type} element with id ${it.key} not found" }
                    }
                    .toPersistentList(),
                enabled = true,
                color
            )
        ),
        null,
        null
    )
}

/**
 * Returns a function rather than a map, so visibility is worked out each time the editor calls it
 * with the current elements and parameter values. It removes elements from a copy, so the caller's
 * map is left unchanged. Each filter hides its dependingEditorElementId when its condition fails.
 */
private fun List<FilterDto>.getFilters(): (Map<String, NewEditorElement>, Map<String, Long>) -> Map<String, NewEditorElement> = { editorElementMap, pedalParameterValueMap ->
    val filteredMap = editorElementMap.toMutableMap()
    this.forEach { filter ->
        val filterCollection = filter.filterCollection
        // A filter with a collection requires every condition in it to hold; otherwise its single
        // dependency and value list are checked.
        if (filterCollection != null) {
            // Counts the satisfied conditions. With two conditions and one satisfied, 1 differs
            // from 2 and the element is removed. An empty collection counts 0 of 0 and keeps the
            // element.
            val visibilityValuesSize =
                filterCollection.filter { pedalParameterValueMap[it.dependencySendingInfoId] in it.visibilityValues }.size

            if (visibilityValuesSize !=  filterCollection.size){
                filteredMap.remove(filter.dependingEditorElementId)
            }
        } else if (pedalParameterValueMap[filter.dependencySendingInfoId] !in filter.visibilityValues) {
            // A parameter absent from the value map looks up as null, so the element is removed
            // unless the visibility values include null.
            filteredMap.remove(filter.dependingEditorElementId)
        }
    }
    filteredMap
}

/**
 * An empty list gives null rather than an empty map. The result is keyed by dependencyControlId
 * via associate, so a second entry with the same dependency replaces the first.
 */
private fun List<SideEffectDto>.toSideEffects(): Map<String, List<Effect>>? =
    takeIf { it.isNotEmpty() }?.associate {
        // Only the exact string "reset" yields RESET; any other effect type becomes DEFAULT. In
        // each valueMap, a repeated dependency value keeps only its last affected value.
        it.dependencyControlId to it.effects.map { effectDto ->
            Effect(
                affectedControlId = effectDto.affectedControlId,
                effectType = if (effectDto.effectType == "reset") EffectType.RESET else EffectType.DEFAULT,
                valueMap = effectDto.valueMap.associate { item ->
                    item.dependencyControlValue to item.affectedControlValue
                }
            )
        }
    }

/**
 * Keeps the original map keys and passes each key in as the control's id, the same mapping
 * toEditor does inline.
 */
private fun getControls(
    controls: Map<String, ControlDto>,
    pedalParametersInfo: Map<String, PedalParameterDescription>
): Map<String, NewEditorElement.Control> {
    return controls.mapValues { (id, control) ->
        control.toControlEditorElement(id, pedalParametersInfo)
    }
}

/**
 * A segment's link button is looked up among blocks and controls and is kept only if it is a
 * LinkButton; a missing key or any other element type leaves it null. Segment pages use toPage, so
 * unknown keys in them are skipped.
 */
private fun getSegments(
    segments: Map<String, SegmentDto>,
    allBlocks: Map<String, NewEditorElement>,
): Map<String, NewEditorElement.Segments> = segments.mapValues { (id, segmentDto) ->
    NewEditorElement.Segments(
        id = id,
        linkButton = segmentDto.linkButton?.let { allBlocks[it.key] } as? NewEditorElement.Control.LinkButton,
        pages = segmentDto.pages.map { it.toPage(allBlocks) }.toPersistentList()
    )
}

// Blocks may contain other blocks, so they are resolved in passes until every nested block is known.
private fun getBlocks(
    blocks: List<BlockDto>,
    controls: Map<String, NewEditorElement>,
) = buildMap<String, NewEditorElement.Block> {
    // Working copy that shrinks by the blocks resolved in each pass.
    val blockList = blocks.toMutableList()
    while (blockList.isNotEmpty()) {
        // The lookup uses get from the map being built, so a nested block counts as resolved only
        // once an earlier pass has added it. For example, if block A contains block B and B holds
        // only controls, pass one resolves B and pass two resolves A.
        val resolvableBlocks = getResolvableBlocks(blockList) { element -> get(element.key) != null }
        // Blocks resolved in the same pass are keyed by id, so a duplicate id within a pass keeps
        // the last one.
        val newItems = resolvableBlocks.associate { blockDto ->
            val newBlock = NewEditorElement.Block(
                id = blockDto.id,
                content = blockDto.elements
                    .filter { platform.isDesktop || !it.mobileIgnored }
                    .mapNotNull { element ->
                        when (element.type) {
                            // A control key with no built control throws IllegalArgumentException
                            // naming the key.
                            ElementDto.ElementTypeDto.CONTROL -> requireNotNull(controls[element.key]) {
                                "control with ${element.key} not found"
                            }

                            // Blocks resolved in earlier passes are guaranteed present by the
                            // check above, since that check covers every BLOCK element, including
                            // mobile-ignored ones.
                            ElementDto.ElementTypeDto.BLOCK -> requireNotNull(get(element.key)) {
                                "block with ${element.key} not found"
                            }

                            ElementDto.ElementTypeDto.SEGMENT -> error("not implemented")

                            // Elements of unknown type are dropped from the block's content.
                            ElementDto.ElementTypeDto.UNKNOWN -> null
                        }
                    }.toPersistentList(),
                title = blockDto.title?.toTitle(controls),
                separated = blockDto.separated
            )
            // The map key is the block's own id, not a key taken from an enclosing element.
            blockDto.id to newBlock
        }
        // New blocks are added only after the whole pass, which is why sibling blocks resolved in
        // one pass cannot see each other.
        this += newItems
        // Removing the resolved DTOs is what moves the loop forward toward an empty list.
        blockList -= resolvableBlocks
    }
}

/**
 * Only BLOCK elements affect resolvability; controls, segments and unknown elements never hold a
 * block back.
 */
private fun getResolvableBlocks(
    blocks: List<BlockDto>,
    isBlockResolved: (ElementDto) -> Boolean
) = blocks.filter { blockDto ->
    blockDto.elements.all { element ->
        element.type != ElementDto.ElementTypeDto.BLOCK || isBlockResolved(element)
    }
}

/**
 * For the listed product ids, several parameter ids are packed into one
 * PedalCombinedParameterDescription as ordered BitField entries of name and bit width. Each member
 * id maps to the same shared instance, so looking up any member finds the whole group. Any other
 * product id gets an empty map.
 */
private fun combinedParamMap(pedalId: Int): Map<String, PedalCombinedParameterDescription> =
    when (pedalId) {
        // The widths sum to 3+2+1+1+1 = 8 bits, then eight 8-bit fields and two 16-bit fields, 104
        // bits in all.
        240, 243 -> {
            val externalControl = PedalCombinedParameterDescription(
                ids = arrayOf(
                    BitField("ext_control_source", 3),
                    BitField("ext_control_destination", 2),
                    BitField("placeholder", 1),
                    BitField("ext_midi_sync", 1),
                    BitField("ext_control_mode", 1),
                    BitField("extmin_0", 8),
                    BitField("extmin_1", 8),
                    BitField("extmin_2", 8),
                    BitField("extmin_3", 8),
                    BitField("extmax_0", 8),
                    BitField("extmax_1", 8),
                    BitField("extmax_2", 8),
                    BitField("extmax_3", 8),
                    BitField("control_range", 16),
                    BitField("control_min", 16),
                ),
                controlIndex = 0,
                sendType = SendType.CONTROL_8BIT_SA250_251_248_249,
                setAsData = true,
                dataFormat = arrayOf(0x76u, 0x02u, 0x19u, 0x0Du)
            )
            // Fourteen keys share one description. "placeholder" occupies bits in the group but
            // has no key here, so looking it up returns nothing.
            mapOf(
                "ext_control_source" to externalControl,
                "ext_control_destination" to externalControl,
                "ext_midi_sync" to externalControl,
                "ext_control_mode" to externalControl,
                "extmin_0" to externalControl,
                "extmin_1" to externalControl,
                "extmin_2" to externalControl,
                "extmin_3" to externalControl,
                "extmax_0" to externalControl,
                "extmax_1" to externalControl,
                "extmax_2" to externalControl,
                "extmax_3" to externalControl,
                "control_range" to externalControl,
                "control_min" to externalControl,
            )
        }

        // Same layout as the group above, but with six extmin and six extmax bytes, which makes
        // 8+48+48+32 = 136 bits. The last 1-bit field is ext_control_enable instead of
        // ext_control_mode.
        260 -> {
            val externalControl = PedalCombinedParameterDescription(
                ids = arrayOf(
                    BitField("ext_control_source", 3),
                    BitField("ext_control_destination", 2),
                    BitField("placeholder", 1),
                    BitField("ext_midi_sync", 1),
                    BitField("ext_control_enable", 1),
                    BitField("extmin_0", 8),
                    BitField("extmin_1", 8),
                    BitField("extmin_2", 8),
                    BitField("extmin_3", 8),
                    BitField("extmin_4", 8),
                    BitField("extmin_5", 8),
                    BitField("extmax_0", 8),
                    BitField("extmax_1", 8),
                    BitField("extmax_2", 8),
                    BitField("extmax_3", 8),
                    BitField("extmax_4", 8),
                    BitField("extmax_5", 8),
                    BitField("control_range", 16),
                    BitField("control_min", 16),
                ),
                controlIndex = 0,
                sendType = SendType.CONTROL_8BIT_SA250_251_248_249,
                setAsData = true,
                dataFormat = arrayOf(0x76u, 0x02u, 0x24u, 0x11u)
            )
            // Eighteen keys: four flag fields, twelve extmin/extmax bytes and the two 16-bit
            // fields.
            mapOf(
                "ext_control_enable" to externalControl,
                "ext_control_destination" to externalControl,
                "ext_midi_sync" to externalControl,
                "ext_control_source" to externalControl,
                "extmin_0" to externalControl,
                "extmin_1" to externalControl,
                "extmin_2" to externalControl,
                "extmin_3" to externalControl,
                "extmin_4" to externalControl,
                "extmin_5" to externalControl,
                "extmax_0" to externalControl,
                "extmax_1" to externalControl,
                "extmax_2" to externalControl,
                "extmax_3" to externalControl,
                "extmax_4" to externalControl,
                "extmax_5" to externalControl,
                "control_range" to externalControl,
                "control_min" to externalControl,
            )
        }

        // Same widths as the 104-bit layout, but the fields use the names control_destination,
        // sync_midi_clock and enable_external, and those are the keys the editor must use.
        241, 242 -> {
            val externalControl = PedalCombinedParameterDescription(
                ids = arrayOf(
                    BitField("ext_control_source", 3),
                    BitField("control_destination", 2),
                    BitField("placeholder", 1),
                    BitField("sync_midi_clock", 1),
                    BitField("enable_external", 1),
                    BitField("extmin_0", 8),
                    BitField("extmin_1", 8),
                    BitField("extmin_2", 8),
                    BitField("extmin_3", 8),
                    BitField("extmax_0", 8),
                    BitField("extmax_1", 8),
                    BitField("extmax_2", 8),
                    BitField("extmax_3", 8),
                    BitField("control_range", 16),
                    BitField("control_min", 16),
                ),
                controlIndex = 0,
                sendType = SendType.CONTROL_8BIT_SA250_251_248_249,
                setAsData = true,
                dataFormat = arrayOf(0x76u, 0x02u, 0x1Du, 0x0Du)
            )
            // As in the other external-control groups, "placeholder" is packed but not exposed as
            // a key.
            mapOf(
                "ext_control_source" to externalControl,
                "control_destination" to externalControl,
                "sync_midi_clock" to externalControl,
                "enable_external" to externalControl,
                "extmin_0" to externalControl,
                "extmin_1" to externalControl,
                "extmin_2" to externalControl,
                "extmin_3" to externalControl,
                "extmax_0" to externalControl,
                "extmax_1" to externalControl,
                "extmax_2" to externalControl,
                "extmax_3" to externalControl,
                "control_range" to externalControl,
                "control_min" to externalControl,
            )
        }

        240 -> {
            val externalControl = PedalCombinedParameterDescription(
                ids = arrayOf(
                    BitField("ext_control_source", 3),
                    BitField("ext_control_destination", 2),
                    BitField("placeholder", 1),
                    BitField("ext_midi_sync", 1),
                    BitField("ext_control_mode", 1),
                    BitField("extmin_0", 8),
                    BitField("extmin_1", 8),
                    BitField("extmin_2", 8),
                    BitField("extmin_3", 8),
                    BitField("extmax_0", 8),
                    BitField("extmax_1", 8),
                    BitField("extmax_2", 8),
                    BitField("extmax_3", 8),
                    BitField("control_range", 16),
                    BitField("control_min", 16),
                ),
                controlIndex = 0,
                sendType = SendType.CONTROL_8BIT_SA250_251_248_249,
                setAsData = true,
                dataFormat = arrayOf(0x76u, 0x02u, 0x1Du, 0x0Du)
            )
            mapOf(
                "ext_control_source" to externalControl,
                "ext_control_destination" to externalControl,
                "ext_midi_sync" to externalControl,
                "ext_control_mode" to externalControl,
                "extmin_0" to externalControl,
                "extmin_1" to externalControl,
                "extmin_2" to externalControl,
                "extmin_3" to externalControl,
                "extmax_0" to externalControl,
                "extmax_1" to externalControl,
                "extmax_2" to externalControl,
                "extmax_3" to externalControl,
                "control_range" to externalControl,
                "control_min" to externalControl,
            )
        }

        // Builds four groups. Three of them fill exactly 8 bits each: bass 5+2+1, treble 3+2+2+1
        // and knob assignment 4+4. These three use setAsData false with an empty dataFormat.
        244, 245, 246 -> {
            // controlIndex 0b11111 is 31 in decimal.
            val bassMode = PedalCombinedParameterDescription(
                ids = arrayOf(
                    BitField("bass_boost_rolloff", 5),
                    BitField("bass_shelf_slope", 2),
                    BitField("bass_cut_filter_type", 1)
                ),
                controlIndex = 0b11111,
                sendType = SendType.CONTROL_8BIT_SA250_251_248_249,
                setAsData = false,
                dataFormat = arrayOf()
            )
            // controlIndex 0b11101 is 29 in decimal.
            val frequencyMode = PedalCombinedParameterDescription(
                ids = arrayOf(
                    BitField("treble_boost_maximum", 3),
                    BitField("treble_boost_rolloff", 2),
                    BitField("treble_shelf_slope", 2),
                    BitField("treble_cut_filter_type", 1)
                ),
                controlIndex = 0b11101,
                sendType = SendType.CONTROL_8BIT_SA250_251_248_249,
                setAsData = false,
                dataFormat = arrayOf()
            )
            // The placeholder here is 2 bits wide and there is no MIDI sync field, so the first
            // byte is 3+2+2+1 = 8 bits.
            val externalControl = PedalCombinedParameterDescription(
                ids = arrayOf(
                    BitField("ext_control_source", 3),
                    BitField("ext_control_destination", 2),
                    BitField("placeholder", 2),
                    BitField("ext_control_enable", 1),
                    BitField("extmin_0", 8),
                    BitField("extmin_1", 8),
                    BitField("extmin_2", 8),
                    BitField("extmin_3", 8),
                    BitField("extmax_0", 8),
                    BitField("extmax_1", 8),
                    BitField("extmax_2", 8),
                    BitField("extmax_3", 8),
                    BitField("control_range", 16),
                    BitField("control_min", 16)
                ),
                controlIndex = 0,
                sendType = SendType.CONTROL_8BIT_SA250_251_248_249,
                setAsData = true,
                dataFormat = arrayOf(0x76u, 0x02u, 0x28u, 0x0Du)
            )
            // The first BitField is treble_knob_assign, ahead of bass_clean_knob_assign.
            val knobOptions = PedalCombinedParameterDescription(
                ids = arrayOf(
                    BitField("treble_knob_assign", 4),
                    BitField("bass_clean_knob_assign", 4)
                ),
                controlIndex = 40,
                sendType = SendType.CONTROL_8BIT_SA250_251_248_249,
                setAsData = false,
                dataFormat = arrayOf()
            )
            // Twenty-three keys across the four groups. Unlike the other branches, "placeholder"
            // is mapped here, to the external-control group.
            mapOf(
                "bass_boost_rolloff" to bassMode,
                "bass_shelf_slope" to bassMode,
                "bass_cut_filter_type" to bassMode,
                "treble_boost_maximum" to frequencyMode,
                "treble_boost_rolloff" to frequencyMode,
                "treble_shelf_slope" to frequencyMode,
                "treble_cut_filter_type" to frequencyMode,
                "ext_control_source" to externalControl,
                "ext_control_destination" to externalControl,
                "placeholder" to externalControl,
                "ext_control_enable" to externalControl,
                "extmin_0" to externalControl,
                "extmin_1" to externalControl,
                "extmin_2" to externalControl,
                "extmin_3" to externalControl,
                "extmax_0" to externalControl,
                "extmax_1" to externalControl,
                "extmax_2" to externalControl,
                "extmax_3" to externalControl,
                "control_range" to externalControl,
                "control_min" to externalControl,
                "bass_clean_knob_assign" to knobOptions,
                "treble_knob_assign" to knobOptions,
            )
        }

        else -> mapOf()
    }

/**
 * Keyed by parameter id with associate, so the last duplicate wins. Absent parametricSend or
 * sendAll stays null.
 */
private fun toPedalParameterInfoMap(parameters: List<ParametersForSendingDto>): Map<String, PedalParameterDescription> =
    parameters.associate {
        // The send type is converted by enum name with SendType.valueOf, which throws
        // IllegalArgumentException if the DTO's name has no matching SendType constant.
        it.id to PedalParameterDescription(
            id = it.id,
            minValue = it.minValue,
            maxValue = it.maxValue,
            defaultValue = it.defaultValue,
            parametricSend = it.parametricSend?.let { send ->
                ParametricSendInfo(send.index, SendType.valueOf(send.sendType.name), send.arrayParameterIndex)
            },
            sendAll = it.sendAll?.let { sendAll -> SendAllInfo(sendAll.bitIndex, sendAll.bitSize) }
        )
    }

/**
 * Keeps the DTO's element order, drops mobile-ignored entries off desktop, and skips keys missing
 * from the supplied map without raising an error.
 */
private fun PageDto.toPage(elements: Map<String, NewEditorElement>) = NewEditorPage(
    id = id,
    title = title,
    content = this.elements
        .filter { platform.isDesktop || !it.mobileIgnored }
        .mapNotNull { elements[it.key] }
        .toPersistentList(),
    enabled = enabled,
    color = color
)

/**
 * Only controls are searched, so a switch key that names a block, names no element, or names a
 * non-Switch control falls back to a plain text title built from name.
 */
private fun TitleDto.toTitle(controls: Map<String, NewEditorElement>): NewEditorElement.Block.Title =
    (switch?.let { controls[it.key] } as? NewEditorElement.Control.Switch)?.let { NewEditorElement.Block.Title.Switch(it) }
        ?: NewEditorElement.Block.Title.Text(name)
