package com.fentatec.neuromultiplatform.domain.entities.editor

import com.fentatec.neuromultiplatform.data.json.model.pedal.PedalParameterDescription
import kotlinx.collections.immutable.ImmutableList

/**
 * Sealed, so every `when` over editor elements must be exhaustive; a new subclass has to be
 * handled at each one.
 */
sealed class NewEditorElement : DrawableEditorElement {

    sealed class Control : NewEditorElement() {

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

        data class SegmentSwitch(
            override val id: String,
            val value: EditorElementValue.Number.Int,
            val title: String,
            val items: ImmutableList<Item>
        ) : Control() {

            /**
             * Pedal values leave this switch as it is: the same instance is returned, and `value`
             * keeps whatever it was built with.
             */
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

        /**
         * This is a plain class with no fields, so two rows compare equal only when they are the
         * same instance.
         */
        class VerticalMorphSliderRow : Control() {
            data class Item(
                val text: String,
                val color: String? = null
            )
        }

    }
}
