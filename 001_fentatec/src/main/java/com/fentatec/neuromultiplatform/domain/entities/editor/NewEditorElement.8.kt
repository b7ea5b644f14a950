package com.fentatec.neuromultiplatform.domain.entities.editor

import com.fentatec.neuromultiplatform.data.json.model.pedal.PedalParameterDescription
import com.fentatec.neuromultiplatform.data.json.model.pedal.controls.updateValue
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.toImmutableList

sealed class NewEditorElement : DrawableEditorElement {

	sealed class Control : NewEditorElement() {

		data class WaveList(
			override val id: String,
			val value: EditorElementValue.Number.Int,
			val items: ImmutableList<WaveForm>,
		) : Control() {

			override fun updateFromPedalParameterValues(
				editorElements: Map<String, NewEditorElement>?,
				valueMap: Map<String, Long>,
				pedalParameterDescriptionMap: Map<String, PedalParameterDescription>
			): NewEditorElement {
				// If valueMap has no entry for sendingInfoId, or updateValue yields null, this
				// element is returned unchanged.
				val currentValue = value.updateValue(valueMap[value.sendingInfoId] ?: return this) ?: return this
				return copy(
					value = value.copy(value = currentValue.toInt())
				)
			}

		}

		data class VoiceLevelRow(
			override val id: String,
			val reversed: Boolean,
			val value: ImmutableList<Level>,
		) : Control() {

			override fun updateFromPedalParameterValues(
				editorElements: Map<String, NewEditorElement>?,
				valueMap: Map<String, Long>,
				pedalParameterDescriptionMap: Map<String, PedalParameterDescription>
			): NewEditorElement {
				// Levels keep their order, and each one is rebuilt from valueMap on its own.
				val newValue = value.map {
					// Unlike the other controls, a missing parameter is read as 0 instead of
					// leaving the level unchanged. With reversed set and maxValue 10, a UI value
					// of 3 becomes 7.
					val newValue = it.value.conversionFormula.toUiValue(
						it.value.minValue,
						it.value.maxValue,
						valueMap[it.value.sendingInfoId] ?: 0L
					)
					// a reversed row mirrors the level against its maximum
					val newValueToSet = if (reversed) it.value.maxValue - newValue else newValue

					// The enabled flag comes from its own parameter and is also read as 0 when
					// absent.
					val enabledValue =
						it.enabledValue.toUiValue(valueMap[it.enabledValue.sendingInfoId] ?: 0L)

					it.copy(
						value = it.value.copy(value = newValueToSet),
						enabledValue = it.enabledValue.copy(value = enabledValue),
					)
				}.toImmutableList()
				return copy(
					value = newValue
				)
			}

			data class Level(
				val title: String,
				val value: EditorElementValue.Number.Float,
				val enabledValue: EditorElementValue.Boolean,
			)
		}

		data class ButtonGrid(
			override val id: String,
			val value: EditorElementValue.Number.Int,
			val items: ImmutableList<Item>,
		) : Control() {

			override fun updateFromPedalParameterValues(
				editorElements: Map<String, NewEditorElement>?,
				valueMap: Map<String, Long>,
				pedalParameterDescriptionMap: Map<String, PedalParameterDescription>
			): NewEditorElement {
				// As in WaveList, an absent or rejected raw value leaves the grid as it is.
				// Otherwise the Long result is narrowed with toInt.
				val newValue = value.updateValue(valueMap[value.sendingInfoId] ?: return this) ?: return this

				return copy(
					value = value.copy(value = newValue.toInt())
				)
			}

			data class Item(
				val text: String,
				val value: Int? = null,
			)
		}
	}

}
