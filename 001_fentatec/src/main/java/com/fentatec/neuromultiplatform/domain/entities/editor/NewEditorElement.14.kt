package com.fentatec.neuromultiplatform.domain.entities.editor

import com.fentatec.neuromultiplatform.data.json.model.pedal.PedalParameterDescription
import com.fentatec.neuromultiplatform.domain.entities.editor.lfo.LfoWaveForm

sealed class NewEditorElement : DrawableEditorElement {

    sealed class Control : NewEditorElement() {

        /**
         * A LFO maps to several values. All of these can be interpreted as one parameter for the view.
         * The [updateFromPedalParameterValues] function updates all values
         * and uses the sineValue as determining value (if it is not 0 then the [value] has to be set to [LfoWaveForm.AttackRelease]).
         */
        data class Lfo(
            override val id: String,
            val value: LfoWaveForm,
            val sineValue: EditorElementValue.Number.Int,
            val attackValue: EditorElementValue.Number.Float,
            val releaseValue: EditorElementValue.Number.Float,
            val shapeValue: EditorElementValue.Number.Float,
            val onTimeValue: EditorElementValue.Number.Float,
        ): Control() {

            override fun updateFromPedalParameterValues(
                editorElements: Map<String, NewEditorElement>?,
                valueMap: Map<String, Long>,
                pedalParameterDescriptionMap: Map<String, PedalParameterDescription>,
            ): NewEditorElement {
                // A missing entry in valueMap is converted as raw 0L, so the same fallback applies
                // to all five LFO values. Int bounds are widened to Float for toUiValue and the
                // result is truncated back to Int when stored.
                val newSineValue = sineValue.conversionFormula.toUiValue(
                    sineValue.minValue.toFloat(), sineValue.maxValue.toFloat(), valueMap[this.sineValue.sendingInfoId] ?: 0L)
                val newAttackValue = attackValue.conversionFormula.toUiValue(
                    attackValue.minValue, attackValue.maxValue, valueMap[this.attackValue.sendingInfoId] ?: 0L
                )
                val newReleaseValue = releaseValue.conversionFormula.toUiValue(
                    releaseValue.minValue, releaseValue.maxValue, valueMap[this.releaseValue.sendingInfoId] ?: 0L
                )
                val newShapeValue = shapeValue.conversionFormula.toUiValue(
                    shapeValue.minValue, shapeValue.maxValue, valueMap[this.shapeValue.sendingInfoId] ?: 0L
                )
                val newOnTimeValue = onTimeValue.conversionFormula.toUiValue(
                    onTimeValue.minValue, onTimeValue.maxValue, valueMap[this.onTimeValue.sendingInfoId] ?: 0L
                )

                // The waveform hinges on an exact 0f, so any non-zero converted sine value selects
                // AttackRelease. The attack, release, shape and on-time values are converted and
                // stored either way, so they survive a switch back to Sine.
                val selectedWaveForm = if (newSineValue == 0f) {
                    LfoWaveForm.Sine
                } else {
                    LfoWaveForm.AttackRelease(newAttackValue, newReleaseValue, newShapeValue, newOnTimeValue)
                }

                return copy(sineValue = sineValue.copy(value = newSineValue.toInt()), attackValue = attackValue.copy(value = newAttackValue),
                    releaseValue = releaseValue.copy(value = newReleaseValue), shapeValue = shapeValue.copy(value = newShapeValue),
                    onTimeValue = onTimeValue.copy(value = newOnTimeValue), value = selectedWaveForm
                )
            }
        }

        data class CombinedControl(
            override val id: String,
            private val controlIds: List<String>,
            private val dependencyElementValue: EditorElementValue.Number.Int,
            private val name: String,
            private val sendingInfoId: String,
            val editorElement: NewEditorElement?,
            val isRedraw: Boolean
        ): Control() {
            override fun updateFromPedalParameterValues(
                editorElements: Map<String, NewEditorElement>?,
                valueMap: Map<String, Long>,
                pedalParameterDescriptionMap: Map<String, PedalParameterDescription>,
            ): NewEditorElement {
                // The dependency value is read from the pedal under its own sendingInfoId.
                // Truncating it to Int lets it serve as an index into controlIds.
                val dependencyElementValueInt = dependencyElementValue.conversionFormula.toUiValue(
                    dependencyElementValue.minValue.toFloat(), dependencyElementValue.maxValue.toFloat(), valueMap[dependencyElementValue.sendingInfoId] ?: 0L
                ).toInt()

                //was the value changed?
                val isRedraw = dependencyElementValueInt != dependencyElementValue.value.toInt()

                // A negative or out-of-range index gives a null id rather than throwing. It then
                // finds no element, so editorElement ends up null.
                val newEditorElementId = controlIds.getOrNull(dependencyElementValueInt)
                // Both a null editorElements map and an id that is not in it give null here.
                val newEditorElement = editorElements?.get(newEditorElementId)

                val newEditorElementValue = if (newEditorElement != null) {
                    // The chosen element is rebound to this control's sendingInfoId and name. Its
                    // id gets "control" appended, so it never shares the id of the element it was
                    // copied from.
                    when(newEditorElement) {
                        //set value with new id from Map
                        is Knob -> newEditorElement.copy(
                            value = newEditorElement.value.copy(value = newEditorElement.value.conversionFormula.toUiValue(
                                newEditorElement.value.minValue, newEditorElement.value.maxValue, valueMap[sendingInfoId] ?: 0L),
                                sendingInfoId = sendingInfoId),
                            name = name,
                            id = id + "control")
                        is DropDownList -> newEditorElement.copy(
                            //new Int value is calculated, or taken over from the element if redraw
                            value = newEditorElement.value.copy(
                                value = if(isRedraw) {
                                              // When the dependency changed, a DropDownList or
                                              // Switch keeps its own stored value instead of
                                              // reading this control's pedal value. A Knob always
                                              // reads the pedal value.
                                              newEditorElement.value.value.toInt()
                                          } else {
                                              newEditorElement.value.conversionFormula.toUiValue(
                                                  newEditorElement.value.minValue.toFloat(), newEditorElement.value.maxValue.toFloat(), valueMap[sendingInfoId] ?: 0L)
                                                  .toInt()
                                          },
                                sendingInfoId = sendingInfoId),
                            name = name,
                            id = id + "control")
                        is Switch -> newEditorElement.copy(
                            value = newEditorElement.value.copy(
                                value = if(isRedraw) {
                                    newEditorElement.value.value
                                } else {
                                    newEditorElement.value.toUiValue(valueMap[sendingInfoId] ?: 0L)
                                },
                                sendingInfoId = sendingInfoId),
                            name = name,
                            id = id + "control")

                        else -> null
                    }
                } else {
                    null
                }

                return copy(
                    dependencyElementValue = dependencyElementValue.copy(value = dependencyElementValueInt),
                    editorElement = newEditorElementValue,
                    name = name,
                    isRedraw = isRedraw
                )
            }
        }
    }
}
