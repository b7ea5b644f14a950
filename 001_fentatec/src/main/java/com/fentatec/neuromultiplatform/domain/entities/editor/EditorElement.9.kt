package com.fentatec.neuromultiplatform.domain.entities.editor

import com.fentatec.neuromultiplatform.domain.entities.ParametersForSending
import com.fentatec.neuromultiplatform.domain.entities.editor.equalizer.EqualizerGraph
import kotlinx.collections.immutable.ImmutableList

// Control variants of the EditorElement class (toggle button, equalizer and segments)
// with their value holders, which copy and compare their fields.
sealed class EditorElement<V : ControlValue> {

    abstract val id: String
    abstract val value: V

    sealed class Control<V : ControlValue> : EditorElement<V>() {

        /**
         * Lets callers swap id and value without knowing the variant. Each variant decides whether
         * parametersForSending survives.
         */
        abstract fun copy(
            id: String,
            value: V,
        ): Control<V>

        abstract val parametersForSending: ParametersForSending?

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
                // Passing text makes this call resolve to the generated data-class copy. A
                // two-argument copy(id, value) would resolve to this override and recurse. The
                // generated copy keeps parametersForSending, unlike the other variants.
                return copy(id, value, text)
            }
        }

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
                // The subtitle carries over unchanged.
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
                // isLinkAvailable must be passed by name because parametersForSending sits before
                // it positionally. Leaving that slot out resets it to null, while pages carry
                // over.
                return Segments(id, value, pages, isLinkAvailable = isLinkAvailable)
            }

            data class Values(
                val index: Int,
                val linked: Boolean = false,
            )
        }
    }

}
