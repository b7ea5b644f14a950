/*
 * Describes a button control as it appears in pedal JSON and turns it into the editor's button
 * element. Decoding fills in the name, an optional icon and an optional action.
 * toControlEditorElement then builds the element by asking the icon enum and the action class to
 * convert themselves. The action in turn converts its type enum and each of its effects. No state
 * is shared, so the conversions can run in any order once decoding is done.
 */
package com.fentatec.neuromultiplatform.data.json.model.pedal.controls

import com.fentatec.neuromultiplatform.data.json.model.pedal.PedalParameterDescription
import com.fentatec.neuromultiplatform.domain.entities.editor.NewEditorElement
import kotlinx.collections.immutable.toImmutableList
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * "button" is the type discriminator that selects this class when a control is decoded
 * polymorphically as ControlDto.
 */
@Serializable
@SerialName("button")
data class ButtonDto(
    val name: String,
    val icon: IconDto? = null,
    val action: ButtonActionDTO? = null
) : ControlDto() {

    /**
     * UNKNOWN has no SerialName, so in JSON it is written and read under its constant name, while
     * COPY and SWAP use their lowercase names.
     */
    @Serializable
    enum class IconDto {
        @SerialName("copy")
        COPY,
        @SerialName("swap")
        SWAP,
        UNKNOWN;

        fun toEditorButtonIcon(): NewEditorElement.Control.Button.Icon? {
            return when (this) {
                COPY -> NewEditorElement.Control.Button.Icon.COPY
                SWAP -> NewEditorElement.Control.Button.Icon.SWAP
                // An UNKNOWN icon becomes null, the same as an absent icon.
                UNKNOWN -> null
            }
        }
    }

    /**
     * infoMap is not read here because a button takes no parameter description.
     */
    override fun toControlEditorElement(
        id: String,
        infoMap: Map<String, PedalParameterDescription>
    ): NewEditorElement.Control.Button {
        // A missing icon or action stays null in the element rather than getting a default.
        return NewEditorElement.Control.Button(
            id = id,
            buttonData = NewEditorElement.Control.Button.Data(
                name,
                icon?.toEditorButtonIcon(),
                action?.toEditorButtonAction()
            )
        )
    }

    /**
     * A missing actionType decodes as UNKNOWN, but effects has no default, so JSON without it
     * fails to decode as this class.
     */
    @Serializable
    data class ButtonActionDTO (
        val actionType: ButtonActionTypeDTO = ButtonActionTypeDTO.UNKNOWN,
        val effects: List<ButtonActionEffectDTO>
    ) {
        @Serializable
        enum class ButtonActionTypeDTO {
            @SerialName("copy")
            COPY,
            @SerialName("reset")
            RESET,
            @SerialName("calibrate")
            CALIBRATE,
            @SerialName("swap")
            SWAP,
            @SerialName("factory_reset")
            FACTORY_RESET,
            UNKNOWN;

            /**
             * Unlike the icon mapping, UNKNOWN is kept as its own action type instead of becoming
             * null.
             */
            fun toEditorButtonActionType(): NewEditorElement.Control.Button.ActionType {
                return when(this) {
                    COPY -> NewEditorElement.Control.Button.ActionType.COPY
                    RESET -> NewEditorElement.Control.Button.ActionType.RESET
                    CALIBRATE -> NewEditorElement.Control.Button.ActionType.CALIBRATE
                    SWAP -> NewEditorElement.Control.Button.ActionType.SWAP
                    FACTORY_RESET -> NewEditorElement.Control.Button.ActionType.FACTORY_RESET
                    UNKNOWN -> NewEditorElement.Control.Button.ActionType.UNKNOWN
                }
            }
        }

        @Serializable
        data class ButtonActionEffectDTO(
            val from: String,
            val to: String
        ) {
            /**
             * The from and to strings pass into the editor effect as they are, with no checks.
             */
            fun toEditorButtonActionEffect(): NewEditorElement.Control.Button.ActionEffect {
                return NewEditorElement.Control.Button.ActionEffect(
                    from, to
                )
            }
        }

        /**
         * Effects keep their JSON order. A list of two entries gives an action with the same two
         * from/to pairs in the same order, and an empty list gives an action with no effects.
         */
        fun toEditorButtonAction(): NewEditorElement.Control.Button.Action {
            val type = actionType.toEditorButtonActionType()
            return NewEditorElement.Control.Button.Action(
                type,
                effects.map { it.toEditorButtonActionEffect() }.toImmutableList()
            )
        }
    }
}
