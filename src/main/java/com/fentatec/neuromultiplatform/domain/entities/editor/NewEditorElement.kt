/*
 * Defines a sealed hierarchy of editor elements, each of which rebuilds itself from a snapshot of
 * raw pedal parameter values. The caller gives every element the same inputs: valueMap, which maps
 * parameter ids to raw Long values, an optional map of all elements by id, and the parameter
 * descriptions. Each implementation looks up its own sendingInfoId keys, converts the raw numbers
 * with the element's conversion formula, updateValue or Boolean mapping, and returns a copy or
 * itself. Nothing is mutated in place, so the caller must keep the returned element. Most controls
 * read a missing key as raw 0, but several return themselves unchanged instead, which decides
 * whether older values survive.
 */
package com.fentatec.neuromultiplatform.domain.entities.editor

import com.fentatec.neuromultiplatform.data.json.model.pedal.PedalParameterDescription
import com.fentatec.neuromultiplatform.data.json.model.pedal.controls.ControlPresetSelectorDto
import com.fentatec.neuromultiplatform.data.json.model.pedal.controls.updateValue
import com.fentatec.neuromultiplatform.domain.entities.editor.equalizer.EqualizerGraph
import com.fentatec.neuromultiplatform.domain.entities.editor.lfo.LfoWaveForm
import kotlin.math.roundToLong
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.toImmutableList

/**
 * Plain String alias, used as the key type of the editorElements map passed to every update and as
 * the id type in button action effects.
 */
typealias ElementId = String

/**
 * Root of the hierarchy: besides the id required by DrawableEditorElement, its only contract is
 * the update method, and the result of that method is a new element rather than a change to this
 * one.
 */
sealed class NewEditorElement : DrawableEditorElement {
    /**
     * Each subclass supplies the id through its constructor; CombinedControl derives new ids from
     * its own by appending "control".
     */
    abstract override val id: String


    /**
     * Returns this element rebuilt from raw pedal values, with valueMap keyed by the sendingInfoId
     * of each element value. editorElements may be null, and then lookups across elements find
     * nothing; of the elements here, only CombinedControl performs such a lookup.
     */
    abstract fun updateFromPedalParameterValues(
        editorElements: Map<ElementId, NewEditorElement>?,
        valueMap: Map<String, Long>,
        pedalParameterDescriptionMap: Map<String, PedalParameterDescription>
    ): NewEditorElement

    /**
     * An editor control whose value is updated from the pedal parameter values.
     */
    sealed class Control : NewEditorElement() {

        /**
         * Static button whose text, icon and action are carried in its Data; its update ignores
         * every pedal value and returns the same instance.
         */
        data class Button(
            override val id: ElementId,
            val buttonData: Data,
        ) : Control() {
            /**
             * Convenience constructor for a button with text only; the icon and the action keep
             * their null defaults.
             */
            constructor(
                id: ElementId,
                text: String,
            ) : this(id, Data(text))

            override fun updateFromPedalParameterValues(
                editorElements: Map<ElementId, NewEditorElement>?,
                valueMap: Map<String, Long>,
                pedalParameterDescriptionMap: Map<String, PedalParameterDescription>
            ): NewEditorElement {
                return this
            }

            /**
             * Display and behaviour payload of a button; icon and action are both optional and
             * default to null.
             */
            data class Data(
                val text: String,
                val icon: Icon? = null,
                val action: Action? = null,
            )

            enum class Icon {
                COPY,
                SWAP
            }

            /**
             * Pairs one action kind with a list of from/to element id pairs.
             */
            data class Action(
                val actionType: ActionType,
                val effects: ImmutableList<ActionEffect>,
            )

            enum class ActionType {
                COPY,
                RESET,
                CALIBRATE,
                SWAP,
                FACTORY_RESET,
                UNKNOWN
            }

            data class ActionEffect(
                val from: ElementId,
                val to: ElementId,
            )
        }

        /**
         * Link toggle whose only state is one Boolean element value, read back from the pedal on
         * each update.
         */
        data class LinkButton(
            override val id: ElementId,
            val enabled: EditorElementValue.Boolean,
        ) : Control() {
            override fun updateFromPedalParameterValues(
                editorElements: Map<ElementId, NewEditorElement>?,
                valueMap: Map<String, Long>,
                pedalParameterDescriptionMap: Map<String, PedalParameterDescription>
            ): NewEditorElement {
                // A missing parameter counts as raw 0 and still goes through the Boolean value's
                // toUiValue, so whether a missing key reads as linked depends on that mapping
                // rather than on this method.
                val isLinked = enabled.toUiValue(valueMap.getOrElse(enabled.sendingInfoId) { 0L })
                return copy(enabled = enabled.copy(isLinked))
            }
        }

        /**
         * Single-value knob whose update touches only value, name, valueRange and maxValueText;
         * every other field, including defaults, labels, marks, hintType and color, passes through
         * copy unchanged. adjustableMaxValue and linkedTitleValue are optional extra pedal values
         * that move the upper bound and extend the title.
         */
        data class Knob(
            override val id: ElementId,
            val value: EditorElementValue.Number.Float,
            val defaultValue: Float,
            val defaultName: String,
            val name: String,
            val valueType: KnobValueType,
            val valueRange: ClosedFloatingPointRange<Float> = 0f..1f,
            val adjustableMaxValue: EditorElementValue.Number.Float? = null,
            val linkedTitleValue: EditorElementValue.Number.Float? = null,
            val sideTexts: ImmutableList<String>? = null,
            val steps: Int? = null,
            val marks: Int = 9,
            val minValueText: String = "0",
            val maxValueText: String = "100",
            val minValueTitle: String? = null,
            val maxValueTitle: String? = null,
            val showPositivePlus: Boolean = false,
            val digitsAfterPoint: Int = 0,
            val absoluteStartValue: Float = 0f,
            val formulaType: ConversionFormula,
            val information: String? = null,
            val hintType: HintType? = null,
            override val color: String? = null
        ) : Control(), OverridableColor {

            override fun updateFromPedalParameterValues(
                editorElements: Map<String, NewEditorElement>?,
                valueMap: Map<String, Long>,
                pedalParameterDescriptionMap: Map<String, PedalParameterDescription>
            ): NewEditorElement {
                // An adjustable max value, when present, caps the knob's range and max label
                val newAdjustableMaxValue =
                    adjustableMaxValue?.let { maxValue ->
                        maxValue.conversionFormula?.toUiValue(
                            uiMinValue = maxValue.minValue,
                            uiMaxValue = maxValue.maxValue,
                            pedalValue = valueMap[maxValue.sendingInfoId] ?: 0L
                        )
                    }
                // The title gets a second line built from the linked value, truncated to an Int:
                // defaultName "Cutoff" with a converted 440.7 gives "Cutoff\n440 Hz". With no
                // linked value, or a null result, name falls back to defaultName. Because the
                // title is rebuilt from defaultName on every update, the Hz suffix never piles up.
                val newName =
                    linkedTitleValue?.let { linkedNumber ->
                        linkedNumber.conversionFormula?.toUiValue(
                            uiMinValue = linkedNumber.minValue,
                            uiMaxValue = linkedNumber.maxValue,
                            pedalValue = valueMap[linkedNumber.sendingInfoId] ?: 0L
                        )?.toInt()
                    }?.let { freq ->
                        "${defaultName}\n$freq Hz"
                    } ?: defaultName

                // The main value is converted with a missing key read as raw 0. When an adjustable
                // maximum exists, it replaces value.maxValue, the upper end of valueRange, and
                // maxValueText, which is truncated so that 7.9 shows as "7". Since value.maxValue
                // is overwritten with that maximum, the next update converts with the stored
                // maximum. valueRange is always rebuilt from value.minValue, replacing the 0f..1f
                // default.
                return this.copy(
                    value = value.copy(
                        value = value.conversionFormula
                            .toUiValue(
                                uiMinValue = value.minValue,
                                uiMaxValue = value.maxValue,
                                pedalValue = valueMap[value.sendingInfoId] ?: 0L
                            ),
                        maxValue = newAdjustableMaxValue ?: value.maxValue
                    ),
                    name = newName,
                    valueRange = value.minValue..(newAdjustableMaxValue ?: value.maxValue),
                    maxValueText = newAdjustableMaxValue?.toInt()?.toString() ?: maxValueText
                )
            }

            /**
             * Hint kinds a knob can carry in hintType; the update never changes the hint.
             */
            enum class HintType {
                MIX_CLEAN_WET,
                MOD_SOURCE_SHAPES,
                SHAPE_KNOB_SHAPES
            }
        }


        /**
         * Ручка со значением, минимумом и максимумом
         *
         * Если линк включён, то значение берётся из linkedValue, иначе из значения параметра педали
         */
        data class MinMaxKnob(
            override val id: String,
            val value: Value,
            val minValue: Value,
            val maxValue: Value,
            val defaultElementValue: Value,
            val defaultValue: Float,
            val defaultMinValue: Float,
            val defaultMaxValue: Float,
            val name: String,
            val valueType: KnobValueType,
            val valueRange: ClosedFloatingPointRange<Float>,
            val isLinkAvailable: Boolean,
            val linked: EditorElementValue.Boolean? = null,
            val linkedValue: EditorElementValue.Number.Float? = null,
            val sideTexts: ImmutableList<String>? = null,
            val steps: Int? = null,
            val marks: Int = 9,
            val minValueText: String = "0",
            val maxValueText: String = "100",
            val minValueTitle: String? = null,
            val maxValueTitle: String? = null,
            val showPositivePlus: Boolean = false,
            val digitsAfterPoint: Int = 0,
            val absoluteStartValue: Float = 0f,
            val formulaType: ConversionFormula,
            val information: String? = null,
            override val color: String? = null
        ): Control(), OverridableColor {
            /**
             * Wraps a float element value together with a linked flag. The update rewrites the
             * wrapped editorElementValue but leaves each Value's own linked flag as it was.
             */
            data class Value(val editorElementValue: EditorElementValue.Number.Float, val linked: Boolean)

            override fun updateFromPedalParameterValues(
                editorElements: Map<String, NewEditorElement>?,
                valueMap: Map<String, Long>,
                pedalParameterDescriptionMap: Map<String, PedalParameterDescription>
            ): NewEditorElement {
                /**
                 * newLinkValue is null when the knob has no link parameter; otherwise it holds the
                 * link state, with a missing key read as raw 0.
                 */
                val newLinkValue = linked?.let {
                    val editorElementValue = valueMap[it.sendingInfoId] ?: 0L
                    it.toUiValue(editorElementValue)
                }
                /**
                 * Converted linked number, or null when there is no linked value or its formula is
                 * null; a null is later stored as 0f in linkedValue.
                 */
                val newLinkedValue = linkedValue?.let {
                    val conversionFormula = it.conversionFormula
                    if(conversionFormula == null) {
                        null
                    } else {
                        val minValue = it.minValue
                        val maxValue = it.maxValue
                        val editorElementValue = valueMap[it.sendingInfoId] ?: 0L
                        conversionFormula.toUiValue(minValue, maxValue, editorElementValue)
                    }

                }
                /**
                 * The value, the minimum and the maximum each need a raw pedal value and a
                 * non-null updateValue result. The return inside let exits the whole method, so if
                 * any of the three is missing, the knob comes back unchanged, link state included,
                 * even when the link values were already computed.
                 */
                val newValue = (value.editorElementValue as EditorElementValue.Number<*>).let {
                    val editorElementValue = valueMap[value.editorElementValue.sendingInfoId] ?: return this
                    it.updateValue(editorElementValue) ?: return this
                }
                val newMinValue = (minValue.editorElementValue as EditorElementValue.Number<*>).let {
                    val editorElementValue = valueMap[minValue.editorElementValue.sendingInfoId] ?: return this
                    it.updateValue(editorElementValue) ?: return this
                }
                val newMaxValue = (maxValue.editorElementValue as EditorElementValue.Number<*>).let {
                    val editorElementValue = valueMap[maxValue.editorElementValue.sendingInfoId] ?: return this
                    it.updateValue(editorElementValue) ?: return this
                }
                /**
                 * When linked is true, the displayed value is the linkedValue element holding the
                 * converted linked number (0f if that was null), or the knob's own element if
                 * there is no linkedValue. Otherwise the pedal number goes into a copy of
                 * defaultElementValue's element. Whichever element is chosen replaces
                 * value.editorElementValue, so its sendingInfoId becomes the key the next update
                 * reads for the value.
                 */
                val newValueElementValue =
                    if(newLinkValue == true) linkedValue?.copy(newLinkedValue ?: 0f)
                        ?: value.editorElementValue.copy(newValue.toFloat())
                    else defaultElementValue.editorElementValue.copy(newValue.toFloat())
                /**
                 * The minimum and maximum keep their own elements with the new numbers.
                 * linkedValue and linked are rewritten only when present, and null results are
                 * stored as 0f and false.
                 */
                return copy(
                    value = value.copy(editorElementValue = newValueElementValue),
                    minValue = minValue.copy(editorElementValue = minValue.editorElementValue.copy(newMinValue.toFloat())),
                    maxValue =  maxValue.copy(editorElementValue = maxValue.editorElementValue.copy(newMaxValue.toFloat())),
                    linkedValue = linkedValue?.copy(newLinkedValue ?: 0f),
                    linked = linked?.copy(newLinkValue ?: false)
                )
            }
        }

        /**
         * Tempo control with a Long value; the update goes through the value's updateValue, and
         * formulaType is carried along unchanged.
         */
        data class TapTempo(
            override val id: String,
            val value: EditorElementValue.Number.Long,
            val name: String,
            val formulaType: ConversionFormula
        ) : Control() {
            override fun updateFromPedalParameterValues(
                editorElements: Map<String, NewEditorElement>?,
                valueMap: Map<String, Long>,
                pedalParameterDescriptionMap: Map<String, PedalParameterDescription>
            ): NewEditorElement {
                val value = value
                // Unlike most controls, a missing key leaves the element untouched instead of
                // counting as 0, and a null from updateValue does the same.
                val realValue = valueMap[value.sendingInfoId]
                if (realValue == null) return this

                val valueNumber = value.updateValue(realValue) ?: return this

                // The updated number is rounded to the nearest Long through Double, so 119.5
                // becomes 120 and 119.4 becomes 119.
                return copy(
                    value = value.copy(
                        value = valueNumber.toDouble().roundToLong()
                    )
                )
            }
        }

        /**
         * On/off control; name, icon and title pass through the update unchanged, and only the
         * Boolean value is refreshed.
         */
        data class Switch(
            override val id: String,
            val value: EditorElementValue.Boolean,
            val name: String,
            val icon: ButtonListIcon? = null,
            val title: String? = null
        ) : Control() {
            override fun updateFromPedalParameterValues(
                editorElements: Map<String, NewEditorElement>?,
                valueMap: Map<String, Long>,
                pedalParameterDescriptionMap: Map<String, PedalParameterDescription>
            ): NewEditorElement {
                val value = value
                // A missing parameter value counts as 0
                val realValue = valueMap[value.sendingInfoId] ?: 0L

                // The raw number is turned into true or false by the Boolean value's own
                // toUiValue, not by a comparison written here.
                val valueBool = value.toUiValue(realValue)

                return copy(
                    value = value.copy(
                        value = valueBool
                    )
                )
            }
        }

        /**
         * Selection list with one Int value and an optional Boolean link. isLinkAvailable defaults
         * to whether linkedValue was given, and data class copy reuses the current flag, so a copy
         * that later sets linkedValue keeps the old flag unless it is passed explicitly.
         */
        data class DropDownList(
            override val id: String,
            val value: EditorElementValue.Number.Int,
            val linkedValue: EditorElementValue.Boolean?,
            val items: ImmutableList<DropDownItem>,
            val title: String,
            val noSelectedItem: DropDownItem? = null,
            val isLinkAvailable: Boolean = linkedValue != null,
            override val color: String? = null,
        ) : Control(), OverridableColor {

            override fun updateFromPedalParameterValues(
                editorElements: Map<String, NewEditorElement>?,
                valueMap: Map<String, Long>,
                pedalParameterDescriptionMap: Map<String, PedalParameterDescription>,
            ): NewEditorElement {
                // Only the main value is taken from the pedal; without a value for it the element stays as it is
                val pedalValue = valueMap[value.sendingInfoId] ?: return this
                // updateValue also receives the value's rangeValueMap. A null result keeps the
                // element as it is; otherwise the result is truncated to Int before it is stored.
                val newValue = value.updateValue(pedalValue, value.rangeValueMap) ?: return this
                return copy(value = value.copy(newValue.toInt()))
            }
        }

        /**
         * Preset selector where each entry of presetMap ties an item index to pairs of control ids
         * and raw pedal values. sendPresetType and parseReceivedPresetType default to UNKNOWN, and
         * the update does not consult them.
         */
        data class ControlPresetSelector(
            override val id: String,
            val value: EditorElementValue.Number.Int,
            val items: ImmutableList<DropDownItem>,
            val title: String,
            val presetMap: List<ControlPresetSelectorDto.PresetMapPair>,
            val sendPresetType: ControlPresetSelectorDto.SendPresetType = ControlPresetSelectorDto.SendPresetType.UNKNOWN,
            val parseReceivedPresetType: ControlPresetSelectorDto.ParseReceivedPresetType = ControlPresetSelectorDto.ParseReceivedPresetType.UNKNOWN,
            override val color: String? = null,
        ) : Control(), OverridableColor {

            override fun updateFromPedalParameterValues(
                editorElements: Map<String, NewEditorElement>?,
                valueMap: Map<String, Long>,
                pedalParameterDescriptionMap: Map<String, PedalParameterDescription>,
            ): NewEditorElement {
                // First preset whose control values all match the pedal; index 0 when none does
                val receivedPresetIndex = presetMap.firstOrNull {
                    // all on an empty controlPresetValueList is true, so a preset with no pairs
                    // matches any pedal state and wins if it comes first. A control id absent from
                    // valueMap gives null and fails the comparison. Example: pairs (a, 3) and (b,
                    // 0) match only when valueMap holds a=3 and b=0.
                    it.controlPresetValueList.all { presetValue ->
                        valueMap[presetValue.controlId] == presetValue.controlPedalValue
                    }
                }?.itemIndex ?: 0
                // The matched itemIndex is stored directly as the Int value, with no conversion
                // formula involved.
                return copy(value = value.copy(receivedPresetIndex))
            }
        }

        /**
         * Two compressor channels, A and B, plus a shared mode. The update converts threshold,
         * ratio, soft-knee width and mode for each channel, and then the shared mode, leaving the
         * channel levels, the level ranges and minThreshold as they were.
         */
        data class DualChannelCompressor(
            override val id: String,
            val compressorA: EditorElementValue.CompressorValues,
            val compressorB: EditorElementValue.CompressorValues,
            val channelOneLevels: CompressorChannelLevels,
            val channelTwoLevels: CompressorChannelLevels,
            val mode: EditorElementValue.Number.Int,
            val levelRangeA: ClosedFloatingPointRange<Float>,
            val levelRangeB: ClosedFloatingPointRange<Float>,
            val levelRangeO: ClosedFloatingPointRange<Float>,
            val minThreshold: Db
        ) : Control() {


            override fun updateFromPedalParameterValues(
                editorElements: Map<String, NewEditorElement>?,
                valueMap: Map<String, Long>,
                pedalParameterDescriptionMap: Map<String, PedalParameterDescription>
            ): NewEditorElement {
                // Each field uses its own formula and bounds, with a missing key read as raw 0.
                // Threshold and ratio stay floats. Soft-knee width and mode widen their bounds to
                // Float and truncate the result back with toInt, so a converted 2.9 is stored as
                // 2.
                val thresholdA = compressorA.threshold.conversionFormula.toUiValue(
                    compressorA.threshold.minValue,
                    compressorA.threshold.maxValue,
                    valueMap[compressorA.threshold.sendingInfoId] ?: 0L
                )
                val thresholdB = compressorB.threshold.conversionFormula.toUiValue(
                    compressorB.threshold.minValue,
                    compressorB.threshold.maxValue,
                    valueMap[compressorB.threshold.sendingInfoId] ?: 0L
                )
                val softKneeWidthA = compressorA.softKneeWidth.conversionFormula.toUiValue(
                    compressorA.softKneeWidth.minValue.toFloat(),
                    compressorA.softKneeWidth.maxValue.toFloat(),
                    valueMap[compressorA.softKneeWidth.sendingInfoId] ?: 0L
                ).toInt()
                val softKneeWidthB = compressorB.softKneeWidth.conversionFormula.toUiValue(
                    compressorB.softKneeWidth.minValue.toFloat(),
                    compressorB.softKneeWidth.maxValue.toFloat(),
                    valueMap[compressorB.softKneeWidth.sendingInfoId] ?: 0L
                ).toInt()
                val ratioA = compressorA.ratio.conversionFormula.toUiValue(
                    compressorA.ratio.minValue,
                    compressorA.ratio.maxValue,
                    valueMap[compressorA.ratio.sendingInfoId] ?: 0L
                )
                val ratioB = compressorB.ratio.conversionFormula.toUiValue(
                    compressorB.ratio.minValue,
                    compressorB.ratio.maxValue,
                    valueMap[compressorB.ratio.sendingInfoId] ?: 0L
                )
                val modeA = compressorA.mode.conversionFormula.toUiValue(
                    compressorA.mode.minValue.toFloat(),
                    compressorA.mode.maxValue.toFloat(),
                    valueMap[compressorA.mode.sendingInfoId] ?: 0L
                ).toInt()
                val modeB = compressorB.mode.conversionFormula.toUiValue(
                    compressorB.mode.minValue.toFloat(),
                    compressorB.mode.maxValue.toFloat(),
                    valueMap[compressorB.mode.sendingInfoId] ?: 0L
                ).toInt()
                val modeO = mode.conversionFormula.toUiValue(
                    mode.minValue.toFloat(),
                    mode.maxValue.toFloat(),
                    valueMap[mode.sendingInfoId] ?: 0L
                ).toInt()
                // Nested copies replace only the converted fields, so any other member of each
                // channel's compressor values is kept.
                return this.copy(
                    compressorA = this.compressorA.copy(
                        threshold = this.compressorA.threshold.copy(value = thresholdA),
                        ratio = this.compressorA.ratio.copy(value = ratioA),
                        softKneeWidth = this.compressorA.softKneeWidth.copy(value = softKneeWidthA),
                        mode = this.compressorA.mode.copy(value = modeA)
                    ),
                    compressorB = this.compressorB.copy(
                        threshold = this.compressorB.threshold.copy(value = thresholdB),
                        ratio = this.compressorB.ratio.copy(value = ratioB),
                        softKneeWidth = this.compressorB.softKneeWidth.copy(value = softKneeWidthB),
                        mode = this.compressorB.mode.copy(value = modeB)
                    ),
                    mode = this.mode.copy(value = modeO)
                )
            }

            /**
             * Maps a mode number to a DualChannelCompressorMode: 0 to 5 map in order from SINGLE
             * to SINGLE_SIDE_CHAIN, and any other number, such as -1 or 6, falls back to SINGLE,
             * the same result as 0.
             */
            fun toDualChannelMode(value: Int): DualChannelCompressorMode {
                return when(value) {
                    0 -> DualChannelCompressorMode.SINGLE
                    1 -> DualChannelCompressorMode.SERIES
                    2 -> DualChannelCompressorMode.PARALLEL
                    3 -> DualChannelCompressorMode.BAND_SPLIT
                    4 -> DualChannelCompressorMode.DUAL
                    5 -> DualChannelCompressorMode.SINGLE_SIDE_CHAIN
                    else -> DualChannelCompressorMode.SINGLE
                }
            }
        }

        /**
         * One compressor channel plus two DropDownList fields for the modes and the soft-knee
         * widths. The update refreshes only the compressor values, so both lists come back exactly
         * as they were.
         */
        data class SingleChannelCompressor(
            override val id: String,
            val compressor: EditorElementValue.CompressorValues,
            val modes: DropDownList,
            val softKneeWidths: DropDownList,
        ) : Control() {
            override fun updateFromPedalParameterValues(
                editorElements: Map<String, NewEditorElement>?,
                valueMap: Map<String, Long>,
                pedalParameterDescriptionMap: Map<String, PedalParameterDescription>
            ): NewEditorElement {
                // Threshold and ratio convert as floats with a missing key read as raw 0.
                // Soft-knee width and mode truncate their bounds to whole numbers before widening
                // them to Float, and truncate the converted result to an Int, matching the
                // dual-channel compressor.
                val thresholdValue = with(compressor.threshold) {
                    conversionFormula.toUiValue(
                        uiMinValue = minValue,
                        uiMaxValue = maxValue,
                        pedalValue = valueMap[sendingInfoId] ?: 0L
                    )
                }
                val softKneeValue = with(compressor.softKneeWidth) {
                    conversionFormula.toUiValue(
                        uiMinValue = minValue.toInt().toFloat(),
                        uiMaxValue = maxValue.toInt().toFloat(),
                        pedalValue = valueMap[sendingInfoId] ?: 0L
                    ).toInt()
                }
                val ratioValue = with(compressor.ratio) {
                    conversionFormula.toUiValue(
                        uiMinValue = minValue,
                        uiMaxValue = maxValue,
                        pedalValue = valueMap[sendingInfoId] ?: 0L
                    )
                }
                val modeValue = with(compressor.mode) {
                    conversionFormula.toUiValue(
                        uiMinValue = minValue.toInt().toFloat(),
                        uiMaxValue = maxValue.toInt().toFloat(),
                        pedalValue = valueMap[sendingInfoId] ?: 0L
                    ).toInt()
                }
                return copy(
                    compressor = compressor.copy(
                        threshold = compressor.threshold.copy(thresholdValue),
                        ratio = compressor.ratio.copy(ratioValue),
                        softKneeWidth = compressor.softKneeWidth.copy(softKneeValue),
                        mode = compressor.mode.copy(modeValue)

                    )
                )
            }
        }


        /**
         * Static warning text. It is a regular class rather than a data class, so it has no copy
         * and compares by identity, and its update returns the same instance.
         */
        class Warning(
            override val id: String,
            val text: String,
        ) : Control() {
            override fun updateFromPedalParameterValues(
                editorElements: Map<String, NewEditorElement>?,
                valueMap: Map<String, Long>,
                pedalParameterDescriptionMap: Map<String, PedalParameterDescription>
            ): NewEditorElement {
                return this
            }
        }

        /**
         * Row of buttons whose selection is held as one Int value.
         */
        data class ButtonList(
            override val id: String,
            val value: EditorElementValue.Number.Int,
            val name: String,
            val items: ImmutableList<ButtonListItem>,
        ) : Control() {

            override fun updateFromPedalParameterValues(
                editorElements: Map<String, NewEditorElement>?,
                valueMap: Map<String, Long>,
                pedalParameterDescriptionMap: Map<String, PedalParameterDescription>
            ): NewEditorElement {
                // newValue is null when the key is missing or updateValue yields null, and in
                // either case the element is returned unchanged; otherwise the number is truncated
                // to Int.
                val newValue = valueMap[value.sendingInfoId]?.let {
                    value.updateValue(it)
                }
                return newValue?.let { value ->
                    copy(
                        value = this.value.copy(value.toInt())
                    )
                } ?: this

            }
        }

        /**
         * Column of labelled Boolean items. The update does not read the pedal values and returns
         * the same instance, so item states change only when a new element is built.
         */
        data class CombinedButtonColumn(
            override val id: String,
            val items: ImmutableList<Item>,
        ) : Control() {
            data class Item(val text: String, val value: EditorElementValue.Boolean)

            override fun updateFromPedalParameterValues(
                editorElements: Map<String, NewEditorElement>?,
                valueMap: Map<String, Long>,
                pedalParameterDescriptionMap: Map<String, PedalParameterDescription>
            ): NewEditorElement {
                return this
            }
        }

		/**
		 * List of wave forms, with the selection held in one Int value.
		 */
		data class WaveList(
			override val id: String,
			val value: EditorElementValue.Number.Int,
			val items: ImmutableList<WaveForm>,
		) : Control() {

			override fun updateFromPedalParameterValues(
				editorElements: Map<String, NewEditorElement>?,
				valueMap: Map<String, Long>,
				pedalParameterDescriptionMap: Map<String, PedalParameterDescription>
			): NewEditorElement {
				// The elvis with return inside the argument exits before updateValue runs, so a
				// missing key returns the element unchanged; a null from updateValue does the
				// same, and any other result is truncated to Int.
				val currentValue = value.updateValue(valueMap[value.sendingInfoId] ?: return this) ?: return this
				return copy(
					value = value.copy(value = currentValue.toInt())
				)
			}

		}

		/**
		 * Row of levels, each made of a float value and an enabled flag; reversed decides how the
		 * converted levels are stored.
		 */
		data class VoiceLevelRow(
			override val id: String,
			val reversed: Boolean,
			val value: ImmutableList<Level>,
		) : Control() {

			override fun updateFromPedalParameterValues(
				editorElements: Map<String, NewEditorElement>?,
				valueMap: Map<String, Long>,
				pedalParameterDescriptionMap: Map<String, PedalParameterDescription>
			): NewEditorElement {
				val newValue = value.map {
					// Each level converts with a missing key read as raw 0. With reversed set, a
					// converted 30 against a maxValue of 100 is stored as 70.
					val newValue = it.value.conversionFormula.toUiValue(
						it.value.minValue,
						it.value.maxValue,
						valueMap[it.value.sendingInfoId] ?: 0L
					)
					// a reversed row mirrors the level against its maximum
					val newValueToSet = if (reversed) it.value.maxValue - newValue else newValue

					// The enabled flag is read independently of the level, also defaulting to raw
					// 0, so a level can be stored while its flag is off.
					val enabledValue =
						it.enabledValue.toUiValue(valueMap[it.enabledValue.sendingInfoId] ?: 0L)

					it.copy(
						value = it.value.copy(value = newValueToSet),
						enabledValue = it.enabledValue.copy(value = enabledValue),
					)
				}.toImmutableList()
				return copy(
					value = newValue
				)
			}

			data class Level(
				val title: String,
				val value: EditorElementValue.Number.Float,
				val enabledValue: EditorElementValue.Boolean,
			)
		}

		/**
		 * Grid of buttons selected by one Int value; each Item may carry an optional Int of its
		 * own, which the update does not touch.
		 */
		data class ButtonGrid(
			override val id: String,
			val value: EditorElementValue.Number.Int,
			val items: ImmutableList<Item>,
		) : Control() {

			override fun updateFromPedalParameterValues(
				editorElements: Map<String, NewEditorElement>?,
				valueMap: Map<String, Long>,
				pedalParameterDescriptionMap: Map<String, PedalParameterDescription>
			): NewEditorElement {
				// Same rule as the wave list: a missing key or a null conversion keeps the
				// element, and otherwise the number is truncated to Int.
				val newValue = value.updateValue(valueMap[value.sendingInfoId] ?: return this) ?: return this

				return copy(
					value = value.copy(value = newValue.toInt())
				)
			}

			data class Item(
				val text: String,
				val value: Int? = null,
			)
		}

        /**
         * Row of vertical sliders. sliderList is the full template set and value is the visible
         * prefix of it. slidersCount, when present, is a pedal value that sets how many sliders
         * are visible.
         */
        data class VerticalSliderRow(
            override val id: String,
            val value: ImmutableList<Slider>,
            val sliderList: ImmutableList<Slider>,
            val slidersCount: EditorElementValue.Number.Int? = null,
            val sliderType: SliderType = SliderType.PERCENTAGE,
            val trackStart: Float = 0.5f,
            val valueRange: ClosedFloatingPointRange<Float>,
            val pedalMinValue: Float,
            val pedalMaxValue: Float,
        ) : Control() {
            data class Slider(
                val title: String,
                val value: EditorElementValue.Number.Float,
                val defaultValue: EditorElementValue.Number.Float,
                val selected: EditorElementValue.Boolean?,
                val steps: Int?,
            )

            override fun updateFromPedalParameterValues(
                editorElements: Map<String, NewEditorElement>?,
                valueMap: Map<String, Long>,
                pedalParameterDescriptionMap: Map<String, PedalParameterDescription>,
            ): NewEditorElement {
                /**
                 * Lowest number of visible sliders; it is added to the converted pedal count.
                 */
                val minSlidersCount = 2

                // The pedal stores the number of visible sliders offset by the minimum count
                val slidersCount = slidersCount?.let {
                    // Bounds are truncated to whole numbers before conversion, and the result is
                    // truncated too; a converted 3 gives 3 + 2 = 5 visible sliders.
                    val slidersCount = it.conversionFormula.toUiValue(it.minValue.toInt().toFloat(), it.maxValue.toInt().toFloat(), valueMap[it.sendingInfoId] ?: 0)
                    slidersCount.toInt() + minSlidersCount
                }

                /**
                 * Values are recomputed for every slider in sliderList, not only the visible ones.
                 * A missing key, for the value or the selected flag, reads as raw 0.
                 */
                val sliders = sliderList.map { slider ->
                    val newValue = slider.value.conversionFormula.toUiValue(slider.value.minValue, slider.value.maxValue, valueMap[slider.value.sendingInfoId] ?: 0)
                    val selectedValue = slider.selected?.let { selected ->
                        selected.toUiValue(valueMap[slider.selected.sendingInfoId] ?: 0)
                    }

                    slider.copy(
                        value = slider.value.copy(value = newValue),
                        selected = slider.selected?.copy(value = selectedValue ?: false),
                    )
                }.toImmutableList()

                /**
                 * The visible list is the first N sliders, clamped to 0 up to the size of
                 * sliderList. N is the pedal-driven count or, without slidersCount, the current
                 * visible size. A count of 5 with 4 templates shows all 4.
                 */
                val newValues = sliders.subList(0, (slidersCount ?: value.size).coerceIn(0, sliders.size))

                return copy(value = newValues)
            }
        }

        /**
         * Sliders that each have a start value and an end value, plus Boolean start and morph
         * flags. pageIndex, the colours, the steps and the picker items pass through the update
         * unchanged.
         */
        data class VerticalMorphSliderRow(
            override val id: String,
            val start: EditorElementValue.Boolean,
            val value: ImmutableList<Slider>,
            val pedalMinValue: Float,
            val pedalMaxValue: Float,
            val sliderList: ImmutableList<Slider>,
            val morph: EditorElementValue.Boolean,
            val morphPickerTitle: String,
            val morphPickerItems: List<Item>,
            val pageIndex: Int,
            val steps: Int = 99,
            val sliderType: SliderType = SliderType.PERCENTAGE,
            val selectable: Boolean = false,
            val trackStart: Float = 0.5f,
            val valueRange: ClosedFloatingPointRange<Float> = 0f..1f,
            val startColor: String,
            val endColor: String,
        ) : Control() {
            data class Slider(
                val title: String,
                val startValue: EditorElementValue.Number.Float,
                val endValue: EditorElementValue.Number.Float,
                val defaultStartValue: EditorElementValue.Number.Float,
                val defaultEndValue: EditorElementValue.Number.Float,
                val selected: EditorElementValue.Boolean?,
            )

            // Rebuilds the value list from sliderList using the raw pedal values; missing values default to 0.
            override fun updateFromPedalParameterValues(editorElements: Map<String, NewEditorElement>?,
                valueMap: Map<String, Long>,
                pedalParameterDescriptionMap: Map<String, PedalParameterDescription>
            ): NewEditorElement {
                /**
                 * The start and morph flags are read with a missing key counted as raw 0.
                 */
                val newStart = start.toUiValue(valueMap[start.sendingInfoId] ?: 0L)
                val newMorph = morph.toUiValue(valueMap[morph.sendingInfoId] ?: 0L)

                val newValue = sliderList.map { slider ->
                    val newSliderStart = slider.startValue.conversionFormula.toUiValue(slider.startValue.minValue, slider.startValue.maxValue, valueMap[slider.startValue.sendingInfoId] ?: 0L)
                    val newSliderEnd = slider.endValue.conversionFormula.toUiValue(slider.endValue.minValue, slider.endValue.maxValue, valueMap[slider.endValue.sendingInfoId] ?: 0L)

                    // Unlike the other fields, a missing selected key does not read as 0.
                    // newSelected is then null, and the copy falls back to the state stored in
                    // sliderList, which this update never rewrites.
                    val newSelected = slider.selected?.let { selected -> valueMap[selected.sendingInfoId]?.let { selected.toUiValue(it) } }

                    slider.copy(
                        startValue = slider.startValue.copy(newSliderStart),
                        endValue = slider.endValue.copy(newSliderEnd),
                        selected = slider.selected?.copy(newSelected ?: slider.selected.value)
                    )
                }.toImmutableList()
                return copy(
                    start = start.copy(newStart),
                    value = newValue,
                    morph = morph.copy(newMorph)
                )
            }


            data class Item(
                val text: String,
                val color: String? = null
            )
        }

        data class ToggleButton(
            override val id: String,
            val value: EditorElementValue.Boolean,
            val text: String
        ) : Control() {
            // The toggle is on only when the pedal reports the value that stands for "true";
            // a missing value counts as 0.
            override fun updateFromPedalParameterValues(
                editorElements: Map<String, NewEditorElement>?,
                valueMap: Map<String, Long>,
                pedalParameterDescriptionMap: Map<String, PedalParameterDescription>
            ): NewEditorElement = copy(
                value = value.copy(value = (valueMap[value.sendingInfoId] ?: 0L) == value.trueToPedalValue)
            )
        }

        /**
         * Segmented switch with titled, optionally coloured items. Its update is an identity, so
         * the value is never taken from the pedal here.
         */
        data class SegmentSwitch(
            override val id: String,
            val value: EditorElementValue.Number.Int,
            val title: String,
            val items: ImmutableList<Item>
        ) : Control() {

            override fun updateFromPedalParameterValues(
                editorElements: Map<String, NewEditorElement>?,
                valueMap: Map<String, Long>,
                pedalParameterDescriptionMap: Map<String, PedalParameterDescription>
            ): NewEditorElement = this

            data class Item(
                val title: String,
                val color: String? = null
            )
        }

        /** Equalizer control holding its graphs, their bands and the channel split setting. */
        data class Equalizer(
            override val id: String,
            val value: Values,
            val subtitle: String? = null,
        ) : Control() {

            override fun updateFromPedalParameterValues(
                editorElements: Map<String, NewEditorElement>?,
                valueMap: Map<String, Long>,
                pedalParameterDescriptionMap: Map<String, PedalParameterDescription>
            ): NewEditorElement {
                // Every band of every graph is converted: level, frequency and q as floats, and
                // the optional shelves and low-pass as Ints with whole-number bounds. A missing
                // key reads as raw 0, and an optional field that is absent stays null.
                val updatedGraphs = value.graphs.map { graph ->
                    val updatedBands = graph.bands.map { band ->
                        val levelUi = band.level.conversionFormula.toUiValue(
                            band.level.minValue,
                            band.level.maxValue,
                            valueMap[band.level.sendingInfoId] ?: 0
                        )
                        val frequencyUi = band.frequency.conversionFormula.toUiValue(band.frequency.minValue, band.frequency.maxValue, valueMap[band.frequency.sendingInfoId] ?: 0)

                        val qUi = band.q.conversionFormula.toUiValue(band.q.minValue, band.q.maxValue, valueMap[band.q.sendingInfoId] ?: 0)
                        // If a shelf is present but its formula is null, the result is null and
                        // the stored value becomes 0.
                        val lowShelfUi = band.lowShelf?.conversionFormula?.toUiValue(
                            band.lowShelf.minValue.toInt().toFloat(),
                            band.lowShelf.maxValue.toInt().toFloat(),
                            valueMap[band.lowShelf.sendingInfoId] ?: 0
                        )?.toInt()
                        val highShelfUi = band.highShelf?.conversionFormula?.toUiValue(
                            band.highShelf.minValue.toInt().toFloat(),
                            band.highShelf.maxValue.toInt().toFloat(),
                            valueMap[band.highShelf.sendingInfoId] ?: 0
                        )?.toInt()
                        val lowPassUi = band.lowPass?.conversionFormula?.toUiValue(
                            band.lowPass.minValue.toInt().toFloat(),
                            band.lowPass.maxValue.toInt().toFloat(),
                            valueMap[band.lowPass.sendingInfoId] ?: 0
                        )?.toInt()
                        band.copy(
                            // level/frequency/q are floats; shelves and lowPass are ints.
                            level = band.level.copy(value = levelUi),
                            frequency = band.frequency.copy(value = frequencyUi),
                            q = band.q.copy(value = qUi),
                            lowShelf = band.lowShelf?.copy(value = lowShelfUi ?: 0),
                            highShelf = band.highShelf?.copy(value = highShelfUi ?: 0),
                            lowPass = band.lowPass?.copy(value = lowPassUi ?: 0),
                        )
                    }.toImmutableList()
                    // Without a filter configuration value the element is left unchanged.
                    val filterConfigurationUi = graph.filterConfiguration.updateValue(valueMap[graph.filterConfiguration.sendingInfoId] ?: return this)
                        ?.toInt() ?: return this
                    // Gain follows the same float conversion as the band levels, with a missing
                    // key read as raw 0.
                    val gainUi = graph.gain.conversionFormula.toUiValue(graph.gain.minValue, graph.gain.maxValue, valueMap[graph.gain.sendingInfoId] ?: 0)

                    // Maps the pedal's input high-pass index to its frequency value.
                    val inputHighPassUi = when(valueMap[graph.inputHighPassFrequency.sendingInfoId]?.toInt()
                        ?: 0) {
                        // Indices 0 to 36 step by 2.5 from 10.0 to 100.0, 37 to 42 step by 10 up
                        // to 160.0, and 43 to 46 give 180, 200, 220 and 250. A missing key, or any
                        // other index whether negative or above 46, gives 10.0, the same as index
                        // 0. Example: index 5 gives 22.5.
                        0 -> 10.0f
                        1 -> 12.5f
                        2 -> 15.0f
                        3 -> 17.5f
                        4 -> 20.0f
                        5 -> 22.5f
                        6 -> 25.0f
                        7 -> 27.5f
                        8 -> 30.0f
                        9 -> 32.5f
                        10 -> 35.0f
                        11 -> 37.5f
                        12 -> 40.0f
                        13 -> 42.5f
                        14 -> 45.0f
                        15 -> 47.5f
                        16 -> 50.0f
                        17 -> 52.5f
                        18 -> 55.0f
                        19 -> 57.5f
                        20 -> 60.0f
                        21 -> 62.5f
                        22 -> 65.0f
                        23 -> 67.5f
                        24 -> 70.0f
                        25 -> 72.5f
                        26 -> 75.0f
                        27 -> 77.5f
                        28 -> 80.0f
                        29 -> 82.5f
                        30 -> 85.0f
                        31 -> 87.5f
                        32 -> 90.0f
                        33 -> 92.5f
                        34 -> 95.0f
                        35 -> 97.5f
                        36 -> 100.0f
                        37 -> 110.0f
                        38 -> 120.0f
                        39 -> 130.0f
                        40 -> 140.0f
                        41 -> 150.0f
                        42 -> 160.0f
                        43 -> 180.0f
                        44 -> 200.0f
                        45 -> 220.0f
                        46 -> 250.0f
                        else -> 10.0f
                    }
                    // Only a raw 1 counts as enabled; 0, a missing key or any other number, such
                    // as 2, reads as false.
                    val isScaleQWithGainEnabledUi = (valueMap[graph.scaleQWithGainEnabled.sendingInfoId]?.toInt() ?: 0) == 1

                    graph.copy(
                        bands = updatedBands,
                        filterConfiguration = graph.filterConfiguration.copy(value = filterConfigurationUi),
                        gain = graph.gain.copy(value = gainUi),
                        inputHighPassFrequency = graph.inputHighPassFrequency.copy(value = inputHighPassUi),
                        scaleQWithGainEnabled = graph.scaleQWithGainEnabled.copy(value = isScaleQWithGainEnabledUi)
                    )
                }.toImmutableList()
                // Channel split is shared by all graphs and is converted after them by the Boolean
                // value's toUiValue. selectedGraphIndex, selectedBandIndex and gainShowed are kept
                // as they were.
                return copy(
                    value = value.copy(
                        graphs = updatedGraphs, channelSplit = value.channelSplit.copy(
                            value = value.channelSplit.toUiValue(
                                valueMap[value.channelSplit.sendingInfoId] ?: 0
                            )
                        )
                    )
                )
            }

            /**
             * Equalizer state: the graphs with their bands, the current graph and band selection,
             * the shared channel split flag and whether gain is shown.
             */
            data class Values(
                val graphs: ImmutableList<EqualizerGraph>,
                val selectedGraphIndex: Int,
                val selectedBandIndex: Int,
                val channelSplit: EditorElementValue.Boolean,
                val gainShowed: Boolean,
            )
        }

        /**
         * Segment control with pages and an optional link flag. Its update returns the same
         * instance, unlike the top-level Segments element, which refreshes its link button.
         */
        data class Segments(
            override val id: String,
            val value: EditorElementValue.Number.Int,
            val linkedValue: EditorElementValue.Boolean? = null,
            val pages: ImmutableList<NewEditorPage>
        ) : Control() {

            override fun updateFromPedalParameterValues(
                editorElements: Map<String, NewEditorElement>?,
                valueMap: Map<String, Long>,
                pedalParameterDescriptionMap: Map<String, PedalParameterDescription>
            ): NewEditorElement {
                return this
            }

        }

        /**
         * Routing control with a destination number, a level and three Boolean enables whose
         * stored state also depends on the destination.
         */
        data class ProcessorEffects(
            override val id: String,
            val reversed: Boolean,
            val destinationValue: EditorElementValue.Number.Int,
            val level: EditorElementValue.Number.Float,
            val isDistortionEnabled: EditorElementValue.Boolean,
            val isFilteringEnabled: EditorElementValue.Boolean,
            val isMixEnabled: EditorElementValue.Boolean,
            val name: String
        ) : Control() {

            override fun updateFromPedalParameterValues(
                editorElements: Map<String, NewEditorElement>?,
                valueMap: Map<String, Long>,
                pedalParameterDescriptionMap: Map<String, PedalParameterDescription>
            ): NewEditorElement {
                // コンバート先の値を取得
                val newDestinationValue = destinationValue.conversionFormula.toUiValue(
                    destinationValue.minValue.toFloat(),
                    destinationValue.maxValue.toFloat(),
                    valueMap[destinationValue.sendingInfoId] ?: 0L
                ).toInt()

                // レベルの値を取得
                val newLevelValue = level.conversionFormula.toUiValue(
                    level.minValue,
                    level.maxValue,
                    valueMap[level.sendingInfoId] ?: 0L
                )
                // 逆順調整
                val newValue = if (reversed) {
                    // With reversed set, a converted level of 25 against a maxValue of 100 is
                    // stored as 75.
                    level.maxValue - newLevelValue
                } else {
                    newLevelValue
                }

                // DIST等はコンバート先が変わると有効かどうか変わる
                val newDistortion = isDistortionEnabled.toUiValue(valueMap[isDistortionEnabled.sendingInfoId] ?: 0L) && newDestinationValue < 1
                // Each enable is stored as true only when its pedal flag is on and the destination
                // is below its threshold: 1 for distortion, 2 for filtering and 3 for mix. A
                // destination of 2 leaves only mix possible, and 3 or above turns all three off.
                val newFiltering = isFilteringEnabled.toUiValue(valueMap[isFilteringEnabled.sendingInfoId] ?: 0L) && newDestinationValue < 2
                val newMix = isMixEnabled.toUiValue(valueMap[isMixEnabled.sendingInfoId] ?: 0L) && newDestinationValue < 3

                return copy(
                    destinationValue = destinationValue.copy(value = newDestinationValue),
                    level = level.copy(value = newValue),
                    isDistortionEnabled = isDistortionEnabled.copy(newDistortion),
                    isFilteringEnabled = isFilteringEnabled.copy(newFiltering),
                    isMixEnabled = isMixEnabled.copy(newMix)
                )
            }
        }

        /**
         * A LFO maps to several values. All of these can be interpreted as one parameter for the view.
         * The [updateFromPedalParameterValues] function updates all values
         * and uses the sineValue as determining value (if it is not 0 then the [value] has to be set to [LfoWaveForm.AttackRelease]).
         */
        data class Lfo(
            override val id: String,
            val value: LfoWaveForm,
            val sineValue: EditorElementValue.Number.Int,
            val attackValue: EditorElementValue.Number.Float,
            val releaseValue: EditorElementValue.Number.Float,
            val shapeValue: EditorElementValue.Number.Float,
            val onTimeValue: EditorElementValue.Number.Float,
        ): Control() {

            override fun updateFromPedalParameterValues(
                editorElements: Map<String, NewEditorElement>?,
                valueMap: Map<String, Long>,
                pedalParameterDescriptionMap: Map<String, PedalParameterDescription>,
            ): NewEditorElement {
                // The sine selector is converted with its whole-number bounds widened to Float.
                // The attack, release, shape and on-time values are converted and stored every
                // time, even when the sine form is selected.
                val newSineValue = sineValue.conversionFormula.toUiValue(
                    sineValue.minValue.toFloat(), sineValue.maxValue.toFloat(), valueMap[this.sineValue.sendingInfoId] ?: 0L)
                val newAttackValue = attackValue.conversionFormula.toUiValue(
                    attackValue.minValue, attackValue.maxValue, valueMap[this.attackValue.sendingInfoId] ?: 0L
                )
                val newReleaseValue = releaseValue.conversionFormula.toUiValue(
                    releaseValue.minValue, releaseValue.maxValue, valueMap[this.releaseValue.sendingInfoId] ?: 0L
                )
                val newShapeValue = shapeValue.conversionFormula.toUiValue(
                    shapeValue.minValue, shapeValue.maxValue, valueMap[this.shapeValue.sendingInfoId] ?: 0L
                )
                val newOnTimeValue = onTimeValue.conversionFormula.toUiValue(
                    onTimeValue.minValue, onTimeValue.maxValue, valueMap[this.onTimeValue.sendingInfoId] ?: 0L
                )

                // Only exactly 0f after conversion selects the sine form; any other value, such as
                // 0.5f or 1f, builds AttackRelease from the four converted numbers.
                val selectedWaveForm = if (newSineValue == 0f) {
                    LfoWaveForm.Sine
                } else {
                    LfoWaveForm.AttackRelease(newAttackValue, newReleaseValue, newShapeValue, newOnTimeValue)
                }

                // sineValue is stored truncated to Int, so a converted 0.5f is stored as 0 while
                // the wave form has already been set to AttackRelease.
                return copy(sineValue = sineValue.copy(value = newSineValue.toInt()), attackValue = attackValue.copy(value = newAttackValue),
                    releaseValue = releaseValue.copy(value = newReleaseValue), shapeValue = shapeValue.copy(value = newShapeValue),
                    onTimeValue = onTimeValue.copy(value = newOnTimeValue), value = selectedWaveForm
                )
            }
        }

        /**
         * Shows one of several controls, chosen by a dependency value. controlIds lists the
         * candidate element ids by index. The chosen element is rebuilt so that it reads its value
         * from this element's own sendingInfoId and carries this element's name.
         */
        data class CombinedControl(
            override val id: String,
            private val controlIds: List<String>,
            private val dependencyElementValue: EditorElementValue.Number.Int,
            private val name: String,
            private val sendingInfoId: String,
            val editorElement: NewEditorElement?,
            val isRedraw: Boolean
        ): Control() {
            override fun updateFromPedalParameterValues(
                editorElements: Map<String, NewEditorElement>?,
                valueMap: Map<String, Long>,
                pedalParameterDescriptionMap: Map<String, PedalParameterDescription>,
            ): NewEditorElement {
                // The dependency value is converted with whole-number bounds and truncated to Int,
                // and that number is also the index into controlIds.
                val dependencyElementValueInt = dependencyElementValue.conversionFormula.toUiValue(
                    dependencyElementValue.minValue.toFloat(), dependencyElementValue.maxValue.toFloat(), valueMap[dependencyElementValue.sendingInfoId] ?: 0L
                ).toInt()

                //was the value changed?
                val isRedraw = dependencyElementValueInt != dependencyElementValue.value.toInt()

                // An out-of-range index, such as -1 or the list size, gives a null id. A null id,
                // or a null editorElements map, leaves newEditorElement null, and the stored
                // editorElement then becomes null.
                val newEditorElementId = controlIds.getOrNull(dependencyElementValueInt)
                val newEditorElement = editorElements?.get(newEditorElementId)

                val newEditorElementValue = if (newEditorElement != null) {
                    // Only Knob, DropDownList and Switch are handled, and any other kind yields
                    // null. A Knob always reads the shared parameter, while DropDownList and
                    // Switch keep the source element's stored value when isRedraw is true. Each
                    // copy gets the id plus "control", so an id of "mix" becomes "mixcontrol" and
                    // never clashes with the source element.
                    when(newEditorElement) {
                        //set value with new id from Map
                        is Knob -> newEditorElement.copy(
                            value = newEditorElement.value.copy(value = newEditorElement.value.conversionFormula.toUiValue(
                                newEditorElement.value.minValue, newEditorElement.value.maxValue, valueMap[sendingInfoId] ?: 0L),
                                sendingInfoId = sendingInfoId),
                            name = name,
                            id = id + "control")
                        is DropDownList -> newEditorElement.copy(
                            //new Int value is calculated, or taken over from the element if redraw
                            value = newEditorElement.value.copy(
                                value = if(isRedraw) {
                                              newEditorElement.value.value.toInt()
                                          } else {
                                              newEditorElement.value.conversionFormula.toUiValue(
                                                  newEditorElement.value.minValue.toFloat(), newEditorElement.value.maxValue.toFloat(), valueMap[sendingInfoId] ?: 0L)
                                                  .toInt()
                                          },
                                sendingInfoId = sendingInfoId),
                            title = name,
                            id = id + "control")
                        is Switch -> newEditorElement.copy(
                            value = newEditorElement.value.copy(
                                value = if(isRedraw) {
                                    newEditorElement.value.value
                                } else {
                                    newEditorElement.value.toUiValue(valueMap[sendingInfoId] ?: 0L)
                                },
                                sendingInfoId = sendingInfoId),
                            name = name,
                            id = id + "control")

                        else -> null
                    }
                } else {
                    null
                }

                // The name is stored unchanged. isRedraw records whether this update moved the
                // dependency value away from the value stored by the previous update.
                return copy(
                    dependencyElementValue = dependencyElementValue.copy(value = dependencyElementValueInt),
                    editorElement = newEditorElementValue,
                    name = name,
                    isRedraw = isRedraw
                )
            }
        }
    }

    /**
     * Top-level paged container with an optional link button. The update refreshes only the
     * button's enabled state and keeps the pages as given, so elements inside the pages are not
     * updated by this call.
     */
    data class Segments(
        override val id: String,
        val linkButton: Control.LinkButton? = null,
        val pages: ImmutableList<NewEditorPage>,
    ) : NewEditorElement() {
        override fun updateFromPedalParameterValues(editorElements: Map<String, NewEditorElement>?, valueMap: Map<String, Long>, pedalParameterDescriptionMap: Map<String, PedalParameterDescription>): NewEditorElement {
            // With no link button, isLinked is null and the copy keeps linkButton null. With a
            // button, a missing key reads as raw 0, and a null result would be stored as false.
            val isLinked = linkButton?.enabled?.toUiValue(valueMap[linkButton.enabled.sendingInfoId] ?: 0)
            return copy(
                linkButton = linkButton?.copy(enabled = linkButton.enabled.copy(isLinked ?: false))
            )
        }
    }

    /**
     * Groups child elements under an optional title. The update does not descend into content, so
     * only a switch title can change here.
     */
    data class Block(
        override val id: String,
        val content: ImmutableList<NewEditorElement>,
        val title: Title? = null,
        val separated: Boolean = true
    ) : NewEditorElement() {

        // Only a switch title carries pedal state; a missing value counts as "off".
        override fun updateFromPedalParameterValues(editorElements: Map<String, NewEditorElement>?, valueMap: Map<String, Long>, pedalParameterDescriptionMap: Map<String, PedalParameterDescription>): NewEditorElement {
            return if (title is Title.Switch) {
                val switchValue = title.switch.value
                val sendingInfoId: String = switchValue.sendingInfoId
                val trueToPedalValue: Long = switchValue.trueToPedalValue
                val falseToPedalValue: Long = switchValue.falseToPedalValue
                // The raw value is compared directly with trueToPedalValue rather than going
                // through the Boolean value's toUiValue, so only that exact number means on; with
                // true 1 and false 0, a raw 2 reads as off. A missing key is replaced by
                // falseToPedalValue, which reads as off unless it equals trueToPedalValue.
                val newValueFromValueMap = (valueMap[sendingInfoId] ?: falseToPedalValue) == trueToPedalValue
                val newSwitchValue = switchValue.copy(value = newValueFromValueMap)
                val newSwitch = title.switch.copy(value = newSwitchValue)
                // title.copy is available because Title.Switch is a data class; a Text title has
                // no copy and is returned untouched.
                val newTitle = title.copy(switch = newSwitch)
                this.copy(title = newTitle)
            } else {
                this
            }
        }

        /**
         * Block heading, either plain text or a switch. Title.Switch passes its switch's name up
         * to Title, and copy rebuilds through the constructor, so the name always follows
         * whichever switch is wrapped.
         */
        sealed class Title(val name: String) {
            class Text(name: String) : Title(name)
            data class Switch(val switch: Control.Switch) : Title(name = switch.name)
        }
    }
}
