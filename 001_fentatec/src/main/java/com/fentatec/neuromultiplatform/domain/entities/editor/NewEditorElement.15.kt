package com.fentatec.neuromultiplatform.domain.entities.editor

import com.fentatec.neuromultiplatform.data.json.model.pedal.PedalParameterDescription
import kotlinx.collections.immutable.ImmutableList

sealed class NewEditorElement : DrawableEditorElement {

    data class Segments(
        override val id: String,
        val linkButton: Control.LinkButton? = null,
        val pages: ImmutableList<NewEditorPage>,
    ) : NewEditorElement() {
        override fun updateFromPedalParameterValues(editorElements: Map<String, NewEditorElement>?, valueMap: Map<String, Long>, pedalParameterDescriptionMap: Map<String, PedalParameterDescription>): NewEditorElement {
            // Returns a copy where only the link button reflects pedal state; pages are kept as
            // they are. With no link button, isLinked stays null and linkButton stays null.
            val isLinked = linkButton?.enabled?.toUiValue(valueMap[linkButton.enabled.sendingInfoId] ?: 0)
            return copy(
                linkButton = linkButton?.copy(enabled = linkButton.enabled.copy(isLinked ?: false))
            )
        }
    }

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
                // Only an exact match with trueToPedalValue reads as on. For example, with true =
                // 1 and false = 0, a stored 2 also reads as off.
                val newValueFromValueMap = (valueMap[sendingInfoId] ?: falseToPedalValue) == trueToPedalValue
                val newSwitchValue = switchValue.copy(uiValue = newValueFromValueMap)
                val newSwitch = title.switch.copy(value = newSwitchValue)
                val newTitle = title.copy(switch = newSwitch)
                // Content children are kept unchanged here; only the title switch is refreshed.
                this.copy(title = newTitle)
            } else {
                this
            }
        }

        sealed class Title(val name: String) {
            class Text(name: String) : Title(name)
            /**
             * The title's name always mirrors the switch's name.
             */
            data class Switch(val switch: Control.Switch) : Title(name = switch.name)
        }
    }
}
