package com.fentatec.neuromultiplatform.domain.entities.editor

import com.fentatec.neuromultiplatform.domain.entities.ParametersForSending
import com.fentatec.neuromultiplatform.domain.entities.editor.ControlValue.FloatValue
import com.fentatec.neuromultiplatform.domain.entities.editor.ControlValue.VoidValue
import com.fentatec.neuromultiplatform.domain.entities.editor.knob.KnobFormulaType
import kotlinx.collections.immutable.ImmutableList

sealed class EditorElement<V : ControlValue> {
	abstract val id: String

	sealed class Control<V : ControlValue> : EditorElement<V>() {
		abstract val value: V
		abstract val parametersForSending: ParametersForSending?

		abstract fun copy(id: String = this.id, value: V = this.value): Control<V>

		data class Button(
			override val id: String,
			val buttonData: ButtonData,
			override val parametersForSending: ParametersForSending? = null,
		) : Control<VoidValue>() {
			// Buttons built from text alone have no parameters for sending.
			constructor(
				id: String,
				text: String,
			) : this(
				id = id,
				buttonData = ButtonData(text = text),
			)

			// Not a constructor property, so it takes no part in equals, hashCode or the generated
			// copy.
			override val value = VoidValue

			// Rebuilds the button without its parameters for sending
			override fun copy(id: String, value: VoidValue): Control<VoidValue> = Button(
				id = id,
				buttonData = buttonData,
			)
		}

		data class Knob(
			override val id: String,
			override val value: FloatValue,
			val name: String,
			val valueType: KnobValueType,
			override val parametersForSending: ParametersForSending? = null,
			val valueRange: ClosedFloatingPointRange<Float> = 0f..1f,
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
			val formulaType: KnobFormulaType = KnobFormulaType.Linear,
			val information: String? = null,
			override val color: String? = null,
		) : Control<FloatValue>(), OverridableColor {
			/**
			 * Passing name, valueType and valueRange makes this call resolve to the generated
			 * data-class copy, not to this override, which would recurse forever; every field not
			 * named, including parametersForSending, is kept.
			 */
			override fun copy(
				id: String,
				value: FloatValue,
			): Knob = copy(
				id = id,
				value = value,
				name = name,
				valueType = valueType,
				valueRange = valueRange
			)
		}
	}
}
