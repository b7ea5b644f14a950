package com.fentatec.neuromultiplatform.domain.entities.editor

import com.fentatec.neuromultiplatform.domain.entities.ParametersForSending

// The nested Control base and two of its concrete control kinds, TapTempo and Switch.
// Each kind holds its identifier, value and name, an optional parameters object for
// sending, and Switch also has an optional title.
sealed class EditorElement<V : ControlValue> {
    /**
     * The abstract copy lets callers change id or value on any control kind without knowing which
     * kind it is. It keeps the value type V.
     */
    sealed class Control<V : ControlValue> : EditorElement<V>() {
        abstract val id: String
        abstract val value: V
        abstract val parametersForSending: ParametersForSending?

        abstract fun copy(id: String = this.id, value: V = this.value): Control<V>

        /**
         * Naming name in the copy call selects the generated data-class copy. A call with only id
         * and value would resolve to this override and call itself forever.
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
         * Its copy relies on the same name argument, for the same reason as TapTempo.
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
    }
}
