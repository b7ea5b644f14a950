package com.fentatec.neuromultiplatform.domain.entities.editor

import com.fentatec.neuromultiplatform.data.json.model.pedal.PedalParameterDescription
import kotlinx.collections.immutable.ImmutableList

sealed class NewEditorElement : DrawableEditorElement {

    /**
     * Implementations return an updated element instead of mutating this one, and callers must
     * tolerate a null editorElements map.
     */
    abstract fun updateFromPedalParameterValues(
        editorElements: Map<ElementId, NewEditorElement>?,
        valueMap: Map<String, Long>,
        pedalParameterDescriptionMap: Map<String, PedalParameterDescription>
    ): NewEditorElement

    sealed class Control : NewEditorElement() {

        data class Button(
            override val id: ElementId,
            val buttonData: Data,
        ) : Control() {
            /**
             * Builds a button with text only; icon and action stay null.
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
                // A button carries no pedal value, so it is returned as is whatever the maps
                // contain.
                return this
            }

            data class Data(
                val text: String,
                val icon: Icon? = null,
                val action: Action? = null,
            )

            enum class Icon {
                COPY,
                SWAP
            }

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

        data class LinkButton(
            override val id: ElementId,
            val enabled: EditorElementValue.Boolean,
        ) : Control() {
            override fun updateFromPedalParameterValues(
                editorElements: Map<ElementId, NewEditorElement>?,
                valueMap: Map<String, Long>,
                pedalParameterDescriptionMap: Map<String, PedalParameterDescription>
            ): NewEditorElement {
                // A parameter missing from valueMap is converted as 0 instead of keeping the
                // current flag, so the link state is always recomputed from the map.
                val isLinked = enabled.toUiValue(valueMap.getOrElse(enabled.sendingInfoId) { 0L })
                // Returns a new element with only the flag replaced; the receiver is left
                // unchanged.
                return copy(enabled = enabled.copy(isLinked))
            }
        }

        /**
         * A plain class rather than a data class, so equality is by reference and there is no
         * generated copy().
         */
        class Knob(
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
            enum class HintType {
                MIX_CLEAN_WET,
                MOD_SOURCE_SHAPES,
                SHAPE_KNOB_SHAPES
            }

        }
    }
}
