package com.fentatec.neuromultiplatform.domain.entities.editor

import com.fentatec.neuromultiplatform.domain.entities.ParametersForSending
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.toImmutableList

/**
 * V ties each element to the ControlValue type it holds, so copy can only take a value of that
 * same type.
 */
sealed class EditorElement<V : ControlValue>{

    sealed class Control<V : ControlValue>: EditorElement<V>() {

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
             * Keeps the given DropDownListValue as is, including its linked flag, and wraps each
             * text as an item in the same order.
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
             * Takes prebuilt items; the non-null IntValue becomes the selected index, and linked
             * stays false.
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

            override fun copy(id: String, value: ControlValue.DropDownListValue): Control<ControlValue.DropDownListValue> {
                // items is passed explicitly so the call resolves to the generated data-class
                // copy. With only id and value it would pick this override again and recurse
                // without end.
                return copy(id = id, value = value , items = items)
            }

            /**
             * A null index means nothing is selected; linked is false in every value built from an
             * IntValue.
             */
            data class Values(
                val index: Int?,
                val linked: Boolean = false
            )
        }

    }
}
