package com.fentatec.neuromultiplatform.domain.entities.editor

import com.fentatec.neuromultiplatform.domain.entities.ParametersForSending
import kotlinx.collections.immutable.ImmutableList

// This file shows part of the class EditorElement: its control variants (processor effects
// and LFO), the segments element and the block element with its title types. Members it uses
// that are declared in other parts of the class:
//   abstract fun copy(id: String, value: V): Control<V>
//   class Switch : Control<ControlValue.BooleanValue>
sealed class EditorElement<V : ControlValue> {

    abstract val id: String

    sealed class Control<V : ControlValue> : EditorElement<V>() {

        abstract val value: V
        /**
         * Copies made through copy(id, value) always get null here.
         */
        abstract val parametersForSending: ParametersForSending?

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
         * Lfo is not a data class, so it is compared by reference.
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

    data class Segments(
        override val id: String,
        val pages: ImmutableList<EditorPage>,
    ) : EditorElement<ControlValue.VoidValue>()

    /**
     * Holds no value of its own, hence VoidValue; content may nest further blocks.
     */
    data class Block(
        override val id: String,
        val content: ImmutableList<EditorElement<out ControlValue>>,
        val title: Title? = null,
        val separated: Boolean = true,
    ) : EditorElement<ControlValue.VoidValue>() {

        /**
         * A title's name is fixed when it is built; a Switch title takes the switch's name at that
         * moment.
         */
        sealed class Title(val name: String) {
            data class Switch(val switch: EditorElement.Control.Switch) :
                Title(name = switch.name)

            /**
             * Text is not a data class, so two Text titles with the same name are not equal.
             */
            class Text(name: String) : Title(name = name)
        }
    }
}
