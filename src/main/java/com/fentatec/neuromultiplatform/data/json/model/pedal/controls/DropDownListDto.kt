/*
 * Describes one drop-down list control as read from JSON with kotlinx.serialization and turns it
 * into the editor's NewEditorElement.Control.DropDownList. toControlEditorElement either hands off
 * to an override control or resolves the selected value against the pedal parameter descriptions
 * in infoMap. It then maps every ItemDto through toItem, which turns the serialized icon and image
 * enums into the domain DropDownIcon and DropDownImage. Both enums carry an UNKNOWN constant that
 * maps to a fixed fallback in the domain model.
 */
package com.fentatec.neuromultiplatform.data.json.model.pedal.controls

import com.fentatec.neuromultiplatform.data.json.model.pedal.PedalParameterDescription
import com.fentatec.neuromultiplatform.domain.entities.editor.ConversionFormula
import com.fentatec.neuromultiplatform.domain.entities.editor.DropDownIcon
import com.fentatec.neuromultiplatform.domain.entities.editor.DropDownImage
import com.fentatec.neuromultiplatform.domain.entities.editor.DropDownItem
import com.fentatec.neuromultiplatform.domain.entities.editor.NewEditorElement
import kotlinx.collections.immutable.toPersistentList
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The "dropDownList" name is what kotlinx.serialization uses for this subclass when ControlDto is
 * encoded or decoded polymorphically.
 */
@Serializable
@SerialName("dropDownList")
data class DropDownListDto(
    val name: String,
    val value: ControlValueDto.Number.Int,
    val linkedValue: ControlValueDto.Boolean? = null,
    val items: List<ItemDto>,
    val noSelectedItem: ItemDto? = null,
    val overrideControl: ControlDto? = null
) : ControlDto() {
    /**
     * Callers must supply an infoMap that contains value.sendingInfoId, and
     * linkedValue.sendingInfoId when linkedValue is present. The id is passed through to the built
     * element unchanged.
     */
    override fun toControlEditorElement(id: String, infoMap: Map<String, PedalParameterDescription>): NewEditorElement.Control {
        // When an override control is present, it alone decides the result with the same id and
        // infoMap. In that case name, value, linkedValue, items and noSelectedItem of this DTO are
        // not used at all.
        overrideControl?.let { return it.toControlEditorElement(id,infoMap) }

        // A missing description for the main value is a hard failure with IllegalArgumentException
        // rather than a fallback element.
        val valueDescription = infoMap[value.sendingInfoId]
            ?: throw IllegalArgumentException("pedal parameter with ${value.sendingInfoId} id not found")
        // Whatever conversion formula toEditorElementValue set is replaced. The pedal range is
        // taken directly from the DTO's own minValue and maxValue. For example, minValue 0 and
        // maxValue 3 give pedalMinValue 0L and pedalMaxValue 3L.
        val elementValue = value.toEditorElementValue(valueDescription).copy(
            conversionFormula = ConversionFormula.NoneConversionFormula(
                pedalMinValue = value.minValue.toLong(),
                pedalMaxValue = value.maxValue.toLong()
            )
        )
        // A linked value whose sendingInfoId has no entry in infoMap throws NullPointerException
        // from the !! rather than the IllegalArgumentException used for the main value.
        val linkedElementValue = linkedValue?.toEditorElementValue(infoMap[linkedValue.sendingInfoId]!!)
        // Item order from the JSON is kept. An empty items list yields an empty persistent list,
        // not an error.
        val items = items.map { it.toItem() }.toPersistentList()
        // Absent in JSON means null here. The element then has no placeholder item.
        val noSelectedItem = noSelectedItem?.toItem()
        // isLinkAvailable is true exactly when linkedValue was present. Because of that, a
        // non-null linkedValue on the result always comes with isLinkAvailable set.
        val linkedToValue = linkedValue != null
        // The control's title comes from the DTO's name field.
        return NewEditorElement.Control.DropDownList(
            id = id,
            value = elementValue,
            linkedValue = linkedElementValue,
            items = items,
            title = name,
            noSelectedItem = noSelectedItem,
            isLinkAvailable = linkedToValue
        )
    }

    /**
     * Only text is required. Every other field defaults to null and stays null in the resulting
     * DropDownItem.
     */
    @Serializable
    data class ItemDto(
        val text: String,
        val icon: IconDto? = null,
        val image: Image? = null,
        val bandSplitFrequencies: List<Float>? = null,
        val bandPhaseOffsets: List<Int>? = null
    ) {
        /**
         * The SerialName strings are the exact JSON values. They do not always match the constant
         * names, so look up the string here before adding or renaming a constant.
         */
        @Serializable
        enum class IconDto {
            @SerialName("sine")
            SINE,

            @SerialName("pluck")
            PLUCK,

            @SerialName("square")
            SQUARE,

            @SerialName("risingSaw")
            RISING_SAW,

            @SerialName("fallingSaw")
            FALLING_SAW,

            @SerialName("triangle")
            TRIANGLE,

            @SerialName("sampleHold")
            SAMPLE_HOLD,

            @SerialName("fourSteps")
            FOUR_STEPS,

            /**
             * The JSON string is "fourStepSh", with a singular "Step", while the constant is
             * FOUR_STEPS_SH.
             */
            @SerialName("fourStepSh")
            FOUR_STEPS_SH,

            @SerialName("sineSh")
            SINE_SH,

            @SerialName("sineRiseSkew")
            SINE_RISE_SKEW,

            @SerialName("sineFallSkew")
            SINE_FALL_SKEW,

            @SerialName("triangleRiseSkew")
            TRIANGLE_RISE_SKEW,

            @SerialName("triangleFallSkew")
            TRIANGLE_FALL_SKEW,

            @SerialName("opto")
            OPTO,

            @SerialName("random")
            RANDOM,

            @SerialName("randomClipped")
            RANDOM_CLIPPED,

            /**
             * The JSON string "flutter" decodes to WOW_AND_FLUTTER.
             */
            @SerialName("flutter")
            WOW_AND_FLUTTER,

            @SerialName("warp")
            WARP,

            @SerialName("helix")
            HELIX,

            /**
             * From here on, several JSON names use snake_case instead of the camelCase used above.
             */
            @SerialName("drum_echo")
            DRUM_ECHO,

            @SerialName("echo_verb")
            ECHO_VERB,

            @SerialName("hypersphere")
            HYPERSPHERE,

            @SerialName("kaleidoscope")
            KALEIDOSCOPE,

            @SerialName("lofi")
            LOFI,

            @SerialName("noise_tape")
            NOISE_TAPE,

            @SerialName("resonant")
            RESONANT,

            @SerialName("reverse")
            REVERSE,

            @SerialName("shimmer")
            SHIMMER,

            @SerialName("swell")
            SWELL,

            @SerialName("trem_verb")
            TREM_VERB,

            //Pathways icons
            @SerialName("pathways_slap")
            PATHWAYS_SLAP,

            @SerialName("pathways_echo")
            PATHWAYS_ECHO,

            @SerialName("pathways_spring")
            PATHWAYS_SPRING,

            @SerialName("pathways_tank")
            PATHWAYS_TANK,

            @SerialName("pathways_room")
            PATHWAYS_ROOM,

            @SerialName("pathways_plate")
            PATHWAYS_PLATE,

            @SerialName("pathways_hall")
            PATHWAYS_HALL,

            // Collider icons
            @SerialName("collider_digital")
            COLLIDER_DIGITAL,

            @SerialName("collider_analog")
            COLLIDER_ANALOG,

            @SerialName("collider_tape")
            COLLIDER_TAPE,

            @SerialName("collider_oil_can")
            COLLIDER_OIL_CAN,

            @SerialName("collider_room")
            COLLIDER_ROOM,

            @SerialName("collider_hall")
            COLLIDER_HALL,

            @SerialName("collider_true_spring")
            COLLIDER_TRUE_SPRING,

            @SerialName("collider_plate")
            COLLIDER_PLATE,

            @SerialName("collider_e_dome")
            COLLIDER_E_DOME,

            @SerialName("collider_reverse")
            COLLIDER_REVERSE,

            @SerialName("collider_shimmer")
            COLLIDER_SHIMMER,

            @SerialName("collider_swell")
            COLLIDER_SWELL,

            /**
             * UNKNOWN has no SerialName, so its JSON name is the constant name itself.
             */
            UNKNOWN;

            /**
             * The when has no else branch. Adding a constant to this enum therefore fails
             * compilation until a branch is added here.
             */
            fun toIcon(): DropDownIcon {
                return when (this) {
                    SINE -> DropDownIcon.SINE
                    PLUCK -> DropDownIcon.PLUCK
                    SQUARE -> DropDownIcon.SQUARE
                    RISING_SAW -> DropDownIcon.RISING_SAW
                    FALLING_SAW -> DropDownIcon.FALLING_SAW
                    TRIANGLE -> DropDownIcon.TRIANGLE
                    SAMPLE_HOLD -> DropDownIcon.SAMPLE_HOLD
                    FOUR_STEPS -> DropDownIcon.FOUR_STEPS
                    FOUR_STEPS_SH -> DropDownIcon.FOUR_STEPS_SH
                    SINE_SH -> DropDownIcon.SINE_SH
                    SINE_RISE_SKEW -> DropDownIcon.SINE_RISE_SKEW
                    SINE_FALL_SKEW -> DropDownIcon.SINE_FALL_SKEW
                    TRIANGLE_RISE_SKEW -> DropDownIcon.TRIANGLE_RISE_SKEW
                    TRIANGLE_FALL_SKEW -> DropDownIcon.TRIANGLE_FALL_SKEW
                    OPTO -> DropDownIcon.OPTO
                    RANDOM -> DropDownIcon.RANDOM
                    RANDOM_CLIPPED -> DropDownIcon.RANDOM_CLIPPED
                    WOW_AND_FLUTTER -> DropDownIcon.WOW_AND_FLUTTER
                    WARP -> DropDownIcon.WARP
                    HELIX -> DropDownIcon.HELIX
                    DRUM_ECHO -> DropDownIcon.DRUM_ECHO
                    ECHO_VERB -> DropDownIcon.ECHO_VERB
                    HYPERSPHERE -> DropDownIcon.HYPERSPHERE
                    KALEIDOSCOPE -> DropDownIcon.KALEIDOSCOPE
                    LOFI -> DropDownIcon.LOFI
                    NOISE_TAPE -> DropDownIcon.NOISE_TAPE
                    RESONANT -> DropDownIcon.RESONANT
                    REVERSE -> DropDownIcon.REVERSE
                    SHIMMER -> DropDownIcon.SHIMMER
                    SWELL -> DropDownIcon.SWELL
                    TREM_VERB -> DropDownIcon.TREM_VERB
                    PATHWAYS_SLAP -> DropDownIcon.PATHWAYS_SLAP
                    PATHWAYS_ECHO -> DropDownIcon.PATHWAYS_ECHO
                    PATHWAYS_SPRING -> DropDownIcon.PATHWAYS_SPRING
                    PATHWAYS_TANK -> DropDownIcon.PATHWAYS_TANK
                    PATHWAYS_ROOM -> DropDownIcon.PATHWAYS_ROOM
                    PATHWAYS_PLATE -> DropDownIcon.PATHWAYS_PLATE
                    PATHWAYS_HALL -> DropDownIcon.PATHWAYS_HALL
                    // UNKNOWN is shown with the SINE icon, since DropDownIcon is given no unknown
                    // value here.
                    UNKNOWN -> DropDownIcon.SINE
                    COLLIDER_DIGITAL -> DropDownIcon.COLLIDER_DIGITAL
                    COLLIDER_ANALOG -> DropDownIcon.COLLIDER_ANALOG
                    COLLIDER_TAPE -> DropDownIcon.COLLIDER_TAPE
                    COLLIDER_OIL_CAN -> DropDownIcon.COLLIDER_OIL_CAN
                    COLLIDER_ROOM -> DropDownIcon.COLLIDER_ROOM
                    COLLIDER_HALL -> DropDownIcon.COLLIDER_HALL
                    COLLIDER_TRUE_SPRING -> DropDownIcon.COLLIDER_TRUE_SPRING
                    COLLIDER_PLATE -> DropDownIcon.COLLIDER_PLATE
                    COLLIDER_E_DOME -> DropDownIcon.COLLIDER_E_DOME
                    COLLIDER_REVERSE -> DropDownIcon.COLLIDER_REVERSE
                    COLLIDER_SHIMMER -> DropDownIcon.COLLIDER_SHIMMER
                    COLLIDER_SWELL -> DropDownIcon.COLLIDER_SWELL
                }
            }
        }

        /**
         * Selects a layout picture for an item rather than an icon. It follows the same pattern as
         * IconDto: JSON names from SerialName plus an UNKNOWN fallback.
         */
        @Serializable
        enum class Image {
            @SerialName("singleMode")
            SINGLE_MODE,

            @SerialName("seriesMode")
            SERIES_MODE,

            @SerialName("parallelMode")
            PARALLEL_MODE,

            @SerialName("bandSplit")
            BAND_SPLIT,

            @SerialName("dualMode")
            DUAL_MODE,

            @SerialName("singleModeSideChain")
            SINGLE_MODE_SIDE_CHAIN,

            /**
             * Like IconDto.UNKNOWN, this constant is written and read in JSON under its own
             * constant name.
             */
            UNKNOWN;

            /**
             * This is an exhaustive when with no else, so every new Image constant needs a branch
             * here.
             */
            fun toImage(): DropDownImage {
                return when (this) {
                    SINGLE_MODE -> DropDownImage.SINGLE_MODE
                    SERIES_MODE -> DropDownImage.SERIES_MODE
                    PARALLEL_MODE -> DropDownImage.PARALLEL_MODE
                    BAND_SPLIT -> DropDownImage.BAND_SPLIT
                    DUAL_MODE -> DropDownImage.DUAL_MODE
                    SINGLE_MODE_SIDE_CHAIN -> DropDownImage.SINGLE_MODE_SIDE_CHAIN
                    // UNKNOWN falls back to the SINGLE_MODE picture.
                    UNKNOWN -> DropDownImage.SINGLE_MODE
                }
            }
        }

        /**
         * A missing icon or image stays null, which differs from UNKNOWN, since UNKNOWN maps to a
         * concrete fallback. The band lists are only converted to persistent lists, with no check
         * of length or values and no check that they match each other.
         */
        fun toItem(): DropDownItem {
            return DropDownItem(
                text = text,
                icon = icon?.toIcon(),
                image = image?.toImage(),
                bandSplitFrequencies = bandSplitFrequencies?.toPersistentList(),
                bandPhaseOffsets = bandPhaseOffsets?.toPersistentList()
            )
        }
    }
}
