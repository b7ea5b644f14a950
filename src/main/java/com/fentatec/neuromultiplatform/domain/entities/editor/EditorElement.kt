/*
 * Models the elements an editor screen is built from as a sealed tree of immutable classes. Each
 * Control pairs a typed value from ControlValue with optional parameters for sending and its own
 * display settings. Block and the top-level Segments only group other elements or pages. Code
 * holding a Control of unknown subclass changes it through copy(id, value), which each subclass
 * implements by calling its constructor or its generated data-class copy. Whether the original
 * parametersForSending survives that copy differs from subclass to subclass.
 */
package com.fentatec.neuromultiplatform.domain.entities.editor

import com.fentatec.neuromultiplatform.domain.entities.ParametersForSending
import com.fentatec.neuromultiplatform.domain.entities.editor.ControlValue.FloatValue
import com.fentatec.neuromultiplatform.domain.entities.editor.ControlValue.VoidValue
import com.fentatec.neuromultiplatform.domain.entities.editor.equalizer.EqualizerGraph
import com.fentatec.neuromultiplatform.domain.entities.editor.knob.KnobFormulaType
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.toImmutableList

/**
 * V is covariant, so an element of any ControlValue subtype can stand where
 * EditorElement<ControlValue> is expected. V ties each element to the ControlValue type it holds,
 * so copy can only take a value of that same type.
 *
 * Sealed, so a `when` over EditorElement subclasses can be exhaustive without an else branch.
 */
sealed class EditorElement<out V : ControlValue> {
	/**
	 * Every element has an id, containers included. Control.copy uses it as the default for its id
	 * parameter, so a copy keeps the id unless a new one is passed.
	 */
	abstract val id: String

	sealed class Control<out V : ControlValue> : EditorElement<V>() {
		abstract val value: V
        /**
         * Nullable in every subclass, and every subclass gives it a default of null, so a control
         * built without it carries null.
         */
        abstract val parametersForSending: ParametersForSending?

		abstract fun copy(id: String = this.id, value: @UnsafeVariance V = this.value): Control<V>

		/**
		 * A control with no editable value: its value is always VoidValue, and what it shows comes
		 * from buttonData.
		 */
		data class Button(
			override val id: String,
			val buttonData: ButtonData,
			override val parametersForSending: ParametersForSending? = null,
		) : Control<VoidValue>() {
			// Convenience form that wraps the text in a ButtonData and leaves parametersForSending
			// at its null default.
			constructor(
				id: String,
				text: String,
			) : this(
				id = id,
				buttonData = ButtonData(text = text),
			)

			// Declared in the body rather than the constructor, so it takes no part in the
			// generated equals, hashCode, toString or copy. Two Buttons compare equal on id,
			// buttonData and parametersForSending alone.
			override val value = VoidValue

			// Rebuilds the button without its parameters for sending
			override fun copy(id: String, value: VoidValue): Control<VoidValue> = Button(
				id = id,
				buttonData = buttonData,
			)
		}

		/**
		 * A single-value knob holding a FloatValue, with valueRange defaulting to 0f..1f.
		 * minValueText and maxValueText are separate strings that stay "0" and "100" unless
		 * passed, even when valueRange is set to something like -12f..12f. The nullable color
		 * property fulfils OverridableColor.
		 */
		data class Knob(
			override val id: String,
			override val value: FloatValue,
			val name: String,
			val valueType: KnobValueType,
			override val parametersForSending: ParametersForSending? = null,
			val valueRange: ClosedFloatingPointRange<Float> = 0f..1f,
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
			val formulaType: KnobFormulaType = KnobFormulaType.Linear,
			val information: String? = null,
			override val color: String? = null,
		) : Control<FloatValue>(), OverridableColor {
			/**
			 * name, valueType and valueRange are parameters the two-argument override lacks, so
			 * passing them by name makes this call resolve to the generated data-class copy
			 * instead of recursing. The generated copy defaults every omitted property to this
			 * knob's current value, so parametersForSending, steps, color and the rest are kept.
			 * The return type is narrowed from Control<FloatValue> to Knob.
			 */
			override fun copy(
				id: String,
				value: FloatValue,
			): Knob = copy(
				id = id,
				value = value,
				name = name,
				valueType = valueType,
				valueRange = valueRange
			)
		}

        /**
         * Knob variant whose value is a MinMaxValue. Beside the shared parametersForSending it
         * carries separate nullable parameters for sending for its minimum and maximum. Unlike
         * Knob, valueRange and isLinkAvailable have no defaults and must be given.
         */
        data class KnobMinMax(
            override val id: String,
            override val value: ControlValue.MinMaxValue,
            val name: String,
            val valueType: KnobValueType,
            val valueRange: ClosedFloatingPointRange<Float>,
            val isLinkAvailable: Boolean,
            override val parametersForSending: ParametersForSending? = null,

            val minValueParametersForSending: ParametersForSending? = null,
            val maxValueParametersForSending: ParametersForSending? = null,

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
            val formulaType: KnobFormulaType = KnobFormulaType.Linear,
            val information: String? = null,
            override val color: String? = null,
        ) : Control<ControlValue.MinMaxValue>(), OverridableColor {

            // Replaces only id and value; every other property is kept from this knob.
            override fun copy(id: String, value: ControlValue.MinMaxValue): KnobMinMax =
                copy(id = id, value = value, name = name, valueType = valueType, valueRange = valueRange)

            /**
             * Holder of the current, minimum and maximum floats plus a linked flag. As a data
             * class it compares by these four fields.
             */
            data class Values(
                val currentValue: Float,
                val minValue: Float,
                val maxValue: Float,
                val linked: Boolean,
            )
        }

        /**
         * Named control holding a LongValue, with no display settings beyond its name.
         */
        data class TapTempo(
            override val id: String,
            override val value: ControlValue.LongValue,
            val name: String,
            override val parametersForSending: ParametersForSending? = null,
        ) : Control<ControlValue.LongValue>() {
            // Keeps the name and parameters for sending of this control.
            override fun copy(id: String, value: ControlValue.LongValue): Control<ControlValue.LongValue> =
                copy(id = id, value = value, name = name)
        }

        /**
         * Boolean control. Block.Title.Switch embeds one of these and takes the title name from
         * its name, while title here is a separate optional string.
         */
        data class Switch(
            override val id: String,
            override val value: ControlValue.BooleanValue,
            val name: String,
            override val parametersForSending: ParametersForSending? = null,
            val title: String? = null,
        ) : Control<ControlValue.BooleanValue>() {
            // Keeps the name, parameters for sending and title of this control.
            override fun copy(id: String, value: ControlValue.BooleanValue): Control<ControlValue.BooleanValue> =
                copy(id = id, value = value, name = name)
        }

        /**
         * Selection list whose items are DropDownItem objects; noSelectedItem, when set, is an
         * extra item kept apart from items. The three secondary constructors differ in whether
         * they take an IntValue or a ready DropDownListValue, and whether items arrive as strings
         * or as DropDownItems. All three pass name on as title.
         */
        data class DropDownList(
            override val id: String,
            override val value: ControlValue.DropDownListValue,
            val items: ImmutableList<DropDownItem>,
            val title: String,
            override val parametersForSending: ParametersForSending? = null,
            val noSelectedItem: DropDownItem? = null,
            val isLinkAvailable: Boolean = false,
            override val color: String? = null
        ) : Control<ControlValue.DropDownListValue>(), OverridableColor{

            // Builds the list from plain item texts; a null value leaves no item selected.
            constructor(
                id: String,
                value: ControlValue.IntValue?,
                items: ImmutableList<String>,
                name: String,
                parametersForSending: ParametersForSending? = null,
                noSelectedItemText: String? = null,
                isLinkAvailable: Boolean = false,
                color: String? = null
                ) : this(
                    id = id,
                    value = ControlValue.DropDownListValue(Values(value?.value)),
                    items = items.map { DropDownItem(it) }.toImmutableList(),
                    title = name,
                    parametersForSending = parametersForSending,
                    noSelectedItem = noSelectedItemText?.let { DropDownItem(it) },
                    isLinkAvailable = isLinkAvailable,
                    color = color
                )

            /**
             * Same as the constructor above, but the DropDownListValue is stored as given, so its
             * linked flag is kept instead of being reset to false. Item and no-selection texts are
             * still wrapped in DropDownItem.
             */
            constructor(
                id: String,
                value: ControlValue.DropDownListValue,
                items: ImmutableList<String>,
                name: String,
                parametersForSending: ParametersForSending? = null,
                noSelectedItemText: String? = null,
                isLinkAvailable: Boolean = false,
                color: String? = null
                ) : this(
                    id = id,
                    value = value,
                    items = items.map { DropDownItem(it) }.toImmutableList(),
                    title = name,
                    parametersForSending = parametersForSending,
                    noSelectedItem = noSelectedItemText?.let { DropDownItem(it) },
                    isLinkAvailable = isLinkAvailable,
                    color = color
                )

            /**
             * Takes items already built and a non-null IntValue. An IntValue holding 2 becomes
             * DropDownListValue(Values(index = 2, linked = false)). The DropDownItem passed as
             * noSelectedItemText is stored unchanged as noSelectedItem.
             */
            constructor(
                id: String,
                value: ControlValue.IntValue,
                items: ImmutableList<DropDownItem>,
                name: String,
                parametersForSending: ParametersForSending? = null,
                noSelectedItemText: DropDownItem? = null,
                isLinkAvailable: Boolean = false,
                color: String? = null
                ) : this(
                    id = id,
                    value = ControlValue.DropDownListValue(Values(value.value)),
                    items = items,
                    title = name,
                    parametersForSending = parametersForSending,
                    noSelectedItem = noSelectedItemText,
                    isLinkAvailable = isLinkAvailable,
                    color = color
                )

            /**
             * Passing items by name selects the generated copy, which keeps title,
             * parametersForSending, noSelectedItem, isLinkAvailable and color from this list.
             */
            override fun copy(id: String, value: ControlValue.DropDownListValue): Control<ControlValue.DropDownListValue> {
                return copy(id = id, value = value , items = items)
            }

            /**
             * index is nullable; the first secondary constructor sets it to null when given a null
             * IntValue. linked defaults to false, and the constructors taking an IntValue rely on
             * that default.
             */
            data class Values(
                val index: Int?,
                val linked: Boolean = false
            )
        }

        /**
         * The whole compressor state sits in its constructor properties. Because value is fixed to
         * VoidValue, copy can only change the id.
         */
        data class DualChannelCompressor(
            override val id: String,
            val compressorA: Compressor,
            val compressorB: Compressor,
            val channelOneLevels: CompressorChannelLevels,
            val channelTwoLevels: CompressorChannelLevels,
            val mode: DualChannelCompressorMode,
            val levelRange: ClosedFloatingPointRange<Float>,
            val minThreshold: Db,
            override val parametersForSending: ParametersForSending? = null,
        ) : Control<ControlValue.VoidValue>() {
            /**
             * Body property, so it is left out of equals and of the generated copy.
             */
            override val value = ControlValue.VoidValue
            /**
             * Passes the first eight properties by position and leaves parametersForSending at its
             * default, so the copy always has null there.
             */
            override fun copy(id: String, value: ControlValue.VoidValue): Control<ControlValue.VoidValue> =
                DualChannelCompressor(
                    id,
                    compressorA,
                    compressorB,
                    channelOneLevels,
                    channelTwoLevels,
                    mode,
                    levelRange,
                    minThreshold
                )
        }

        /**
         * Compressor control whose state is a SingleChannelCompressorValue, with the modes and
         * softKneeWidths lists held alongside that value.
         */
        data class SingleChannelCompressor(
            override val id: String,
            override val value: ControlValue.SingleChannelCompressorValue,
            val modes: ImmutableList<String>,
            val softKneeWidths: ImmutableList<Int>,
            override val parametersForSending: ParametersForSending? = null,
        ) : Control<ControlValue.SingleChannelCompressorValue>() {
            /**
             * Rebuilds through the constructor with four positional arguments. modes and
             * softKneeWidths are kept, while parametersForSending falls back to null.
             */
            override fun copy(
                id: String,
                value: ControlValue.SingleChannelCompressorValue
            ): Control<ControlValue.SingleChannelCompressorValue> =
                SingleChannelCompressor(id, value, modes, softKneeWidths)
        }

        /**
         * A plain class, not a data class, so it has no generated copy and its equals and hashCode
         * are by identity. Two warnings with the same id and text are therefore not equal.
         */
        class Warning(
            override val id: String,
            val text: String,
            override val parametersForSending: ParametersForSending? = null
        ) : Control<ControlValue.VoidValue>() {
            override val value = ControlValue.VoidValue
            /**
             * Only the text is carried over; parametersForSending becomes null.
             */
            override fun copy(id: String, value: ControlValue.VoidValue): Control<ControlValue.VoidValue> =
                Warning(id, text)
        }

        /**
         * Holds one IntValue alongside a list of string items.
         */
        data class ButtonGrid(
            override val id: String,
            override val value: ControlValue.IntValue,
            val items: ImmutableList<String>,
            override val parametersForSending: ParametersForSending? = null,
        ) : Control<ControlValue.IntValue>() {

            /**
             * Naming items picks the generated copy, so parametersForSending is kept, unlike in
             * the Warning and Lfo copies.
             */
            override fun copy(id: String, value: ControlValue.IntValue): Control<ControlValue.IntValue> =
                copy(id = id, value = value, items = items)
        }

        data class ButtonList(
            override val id: String,
            override val value: ControlValue.IntValue,
            val name: String,
            val items: ImmutableList<ButtonListItem>,
            override val parametersForSending: ParametersForSending? = null,
        ) : Control<ControlValue.IntValue>() {

            /**
             * name and items are passed by name, which steers resolution to the generated copy. As
             * a result parametersForSending is kept as well.
             */
            override fun copy(id: String, value: ControlValue.IntValue): Control<ControlValue.IntValue> =
                copy(id = id, value = value, name = name, items = items)
        }

        /**
         * Same shape as ButtonGrid, but its items are WaveForm values.
         */
        data class WaveList(
            override val id: String,
            override val value: ControlValue.IntValue,
            val items: ImmutableList<WaveForm>,
            override val parametersForSending: ParametersForSending? = null,
        ) : Control<ControlValue.IntValue>() {

            /**
             * Generated copy again: every property other than id and value is kept from this list.
             */
            override fun copy(id: String, value: ControlValue.IntValue): Control<ControlValue.IntValue> =
                copy(id = id, value = value, items = items)
        }

        /**
         * Holds an IntsValue rather than the single IntValue used by ButtonGrid and ButtonList,
         * together with string items.
         */
        data class CombinedButtonColumn(
            override val id: String,
            override val value: ControlValue.IntsValue,
            val items: ImmutableList<String>,
            override val parametersForSending: ParametersForSending? = null,
        ) : Control<ControlValue.IntsValue>() {

            override fun copy(id: String, value: ControlValue.IntsValue): Control<ControlValue.IntsValue> =
                copy(id = id, value = value, items = items)
        }

        /**
         * Plain class with identity equality, like Warning and Lfo, so its copy goes through the
         * constructor.
         */
        class VoiceLevelRow(
            override val id: String,
            override val value: ControlValue.VoiceLevels,
            override val parametersForSending: ParametersForSending? = null,
        ) : Control<ControlValue.VoiceLevels>() {

            // The copy does not carry over parametersForSending.
            override fun copy(id: String, value: ControlValue.VoiceLevels): Control<ControlValue.VoiceLevels> =
                VoiceLevelRow(id, value)
        }

        /**
         * Row of sliders sharing one SlidersValue; the explicit constructor keyword on the primary
         * constructor changes nothing. steps defaults to 99, and trackStart to 0.5f, the midpoint
         * of the default 0f..1f range.
         */
        data class VerticalSliderRow constructor(
            override val id: String,
            override val value: ControlValue.SlidersValue,
            override val parametersForSending: ParametersForSending? = null,
            val steps: Int = 99,
            val sliderType: SliderType = SliderType.PERCENTAGE,
            val selectable: Boolean = false,
            val trackStart: Float = 0.5f,
            val valueRange: ClosedFloatingPointRange<Float> = 0f..1f,
        ): Control<ControlValue.SlidersValue>() {

            // Replaces id and value; every other property is kept from this row.
            override fun copy(id: String, value: ControlValue.SlidersValue): Control<ControlValue.SlidersValue> =
                copy(id = id, value = value, steps = steps, valueRange = valueRange)

            /**
             * Per-slider entry with a title, a float and a selected flag. All three must be given,
             * unlike VerticalMorphSliderRow.Value, where selected defaults to false.
             */
            data class SliderValue(
                val title: String,
                val value: Float,
                val selected: Boolean,
            )
        }

        /**
         * Like VerticalSliderRow, but its value is a MorphSlidersValue and it adds a morph flag,
         * default false, plus startColor and endColor strings with fixed hex defaults.
         */
        data class VerticalMorphSliderRow(
            override val id: String,
            override val value: ControlValue.MorphSlidersValue,
            override val parametersForSending: ParametersForSending? = null,
            val morph: Boolean = false,
            val steps: Int = 99,
            val sliderType: SliderType = SliderType.PERCENTAGE,
            val selectable: Boolean = false,
            val trackStart: Float = 0.5f,
            val valueRange: ClosedFloatingPointRange<Float> = 0f..1f,
            val startColor: String = "#4EADEA",
            val endColor: String = "#E0A91D"
        ) : Control<ControlValue.MorphSlidersValue>() {
            // Only id, value, steps and valueRange are carried over; the rest fall back to defaults.
            override fun copy(
                id: String,
                value: ControlValue.MorphSlidersValue
            ): Control<ControlValue.MorphSlidersValue> = copy(
                id = id,
                value = value,
                steps = steps,
                valueRange = valueRange
            )

            /**
             * Entry with separate start and end floats; selected defaults to false.
             */
            data class Value(
                val title: String,
                val startValue: Float,
                val endValue: Float,
                val selected: Boolean = false,
            )
        }

        /**
         * Holds an IntValue alongside a title and a list of Item entries.
         */
        data class SegmentSwitch(
            override val id: String,
            override val value: ControlValue.IntValue,
            val title: String,
            val items: ImmutableList<Item>,
            override val parametersForSending: ParametersForSending? =null
        ) : Control<ControlValue.IntValue>() {

            // Only id, value and items are carried over; title and parametersForSending fall back to defaults.
            override fun copy(id: String, value: ControlValue.IntValue): Control<ControlValue.IntValue> = copy(
                id = id,
                value = value,
                items = items
            )

            /**
             * Each entry has a title and an optional color string that defaults to null.
             */
            data class Item(
                val title: String,
                val color: String? =null
            )
        }

        /**
         * Boolean control with a text, sharing ControlValue.BooleanValue with Switch.
         */
        data class ToggleButton(
            override val id: String,
            override val value: ControlValue.BooleanValue,
            val text: String,
            override val parametersForSending: ParametersForSending? = null,
        ) : Control<ControlValue.BooleanValue>() {

            override fun copy(
                id: String,
                value: ControlValue.BooleanValue,
            ): Control<ControlValue.BooleanValue> {
                // Three positional arguments match the generated copy(id, value, text,
                // parametersForSending) and not the two-argument override, so this does not
                // recurse. parametersForSending defaults to the current one and is kept.
                return copy(id, value, text)
            }
        }

        /**
         * The nested Values groups the graphs with the selected graph and band indices and two
         * boolean flags.
         */
        data class Equalizer(
            override val id: String,
            override val value: ControlValue.EqualizerValue,
            override val parametersForSending: ParametersForSending? = null,
            val subtitle: String? = null,
        ) : Control<ControlValue.EqualizerValue>() {

            // Builds a new element without the parameters for sending.
            override fun copy(
                id: String,
                value: ControlValue.EqualizerValue,
            ): Control<ControlValue.EqualizerValue> {
                return Equalizer(id = id, value = value, subtitle = subtitle)
            }

            data class Values(
                val graphs: ImmutableList<EqualizerGraph>,
                val selectedGraphIndex: Int,
                val selectedBandIndex: Int,
                val channelSplit: Boolean,
                val gainShowed: Boolean,
            )
        }

        /**
         * Control form of Segments. Unlike the top-level EditorElement.Segments, it holds a
         * SegmentValue and an isLinkAvailable flag next to its pages.
         */
        data class Segments(
            override val id: String,
            override val value: ControlValue.SegmentValue,
            val pages: ImmutableList<EditorPage>,
            override val parametersForSending: ParametersForSending? = null,
            val isLinkAvailable: Boolean = false,
        ) : Control<ControlValue.SegmentValue>() {

            // Builds a new element without the parameters for sending.
            override fun copy(
                id: String,
                value: ControlValue.SegmentValue,
            ): Control<ControlValue.SegmentValue> {
                // pages is passed by position and isLinkAvailable by name, so those survive; only
                // parametersForSending is reset.
                return Segments(id, value, pages, isLinkAvailable = isLinkAvailable)
            }

            /**
             * Unlike DropDownList.Values, index here is non-null, so it always holds a number;
             * linked defaults to false.
             */
            data class Values(
                val index: Int,
                val linked: Boolean = false,
            )
        }

        /**
         * Named control whose value is a ProcessorEffectsValue. Values groups a level with three
         * enable flags.
         */
        data class ProcessorEffects(
            override val id: String,
            override val value: ControlValue.ProcessorEffectsValue,
            val name: String,
            override val parametersForSending: ParametersForSending? = null,
        ) : Control<ControlValue.ProcessorEffectsValue>() {

            data class Values(
                val level: Float,
                val isDistortionEnabled: Boolean,
                val isFilteringEnabled: Boolean,
                val isMixEnabled: Boolean,
            )

            // The copy does not carry over parametersForSending.
            override fun copy(id: String, value: ControlValue.ProcessorEffectsValue) =
                ProcessorEffects(id, value, name)
        }

        /**
         * Plain class, so its equality is by identity and its only copy is the override below.
         */
        class Lfo(
            override val id: String,
            override val value: ControlValue.LfoValue,
            override val parametersForSending: ParametersForSending? = null,
        ) : Control<ControlValue.LfoValue>() {

            // The copy does not carry over parametersForSending.
            override fun copy(id: String, value: ControlValue.LfoValue): Control<ControlValue.LfoValue> =
                Lfo(id, value)
        }

	}

    /**
     * Page container outside Control: it has no value, no parametersForSending and no copy. Its
     * VoidValue type argument only places it in the hierarchy.
     */
    data class Segments(
        override val id: String,
        val pages: ImmutableList<EditorPage>,
    ) : EditorElement<ControlValue.VoidValue>()

    /**
     * Groups any elements, including nested Blocks and Segments, under an optional title;
     * separated defaults to true. Because EditorElement is covariant in V, controls with different
     * value types can share the content list.
     */
    data class Block(
        override val id: String,
        val content: ImmutableList<EditorElement<out ControlValue>>,
        val title: Title? = null,
        val separated: Boolean = true,
    ) : EditorElement<ControlValue.VoidValue>() {

        /**
         * Sealed title whose name is always set: Switch takes it from the embedded switch's name,
         * and Text takes it directly.
         */
        sealed class Title(val name: String) {
            /**
             * A data class, so two titles wrapping equal switches are equal. Text is a plain class
             * and compares by identity.
             */
            data class Switch(val switch: EditorElement.Control.Switch) :
                Title(name = switch.name)

            class Text(name: String) : Title(name = name)
        }
    }
}
