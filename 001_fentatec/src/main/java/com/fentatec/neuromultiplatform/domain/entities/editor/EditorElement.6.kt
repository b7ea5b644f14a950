package com.fentatec.neuromultiplatform.domain.entities.editor

import com.fentatec.neuromultiplatform.domain.entities.ParametersForSending
import kotlinx.collections.immutable.ImmutableList

/**
 * Editor element with its nested Control base and the control variants that hold
 * an id, a value and optional sending parameters.
 */
sealed class EditorElement<V : ControlValue> {

    /**
     * Sealed, so a when over controls must cover all five variants.
     */
    sealed class Control<V : ControlValue> : EditorElement<V>() {

        abstract val id: String
        /**
         * Nullable here, but every variant below narrows it to a non-null value type.
         */
        abstract val value: V?
        abstract val parametersForSending: ParametersForSending?

        abstract fun copy(id: String, value: V): Control<V>

        data class ButtonGrid(
            override val id: String,
            override val value: ControlValue.IntValue,
            val items: ImmutableList<String>,
            override val parametersForSending: ParametersForSending? = null,
        ) : Control<ControlValue.IntValue>() {

            // Passing items as a named argument selects the generated data-class copy, which keeps
            // parametersForSending. Calling copy(id = id, value = value) alone would pick this
            // override again and recurse without end.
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
             * Name and items are passed so the call resolves to the generated copy rather than
             * this override.
             */
            override fun copy(id: String, value: ControlValue.IntValue): Control<ControlValue.IntValue> =
                copy(id = id, value = value, name = name, items = items)
        }

        data class WaveList(
            override val id: String,
            override val value: ControlValue.IntValue,
            val items: ImmutableList<WaveForm>,
            override val parametersForSending: ParametersForSending? = null,
        ) : Control<ControlValue.IntValue>() {

            override fun copy(id: String, value: ControlValue.IntValue): Control<ControlValue.IntValue> =
                copy(id = id, value = value, items = items)
        }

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
         * A plain class, so equality is by reference and there is no generated copy with defaults.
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
    }
}
