package com.fentatec.neuromultiplatform.domain.entities.editor

import com.fentatec.neuromultiplatform.data.json.model.pedal.PedalParameterDescription
import kotlinx.collections.immutable.ImmutableList

sealed class NewEditorElement : DrawableEditorElement {

    sealed class Control : NewEditorElement() {

        data class Segments(
            override val id: String,
            val value: EditorElementValue.Number.Int,
            val linkedValue: EditorElementValue.Boolean? = null,
            val pages: ImmutableList<NewEditorPage>
        ) : Control() {

            override fun updateFromPedalParameterValues(
                editorElements: Map<String, NewEditorElement>?,
                valueMap: Map<String, Long>,
                pedalParameterDescriptionMap: Map<String, PedalParameterDescription>
            ): NewEditorElement {
                // Segments ignores the pedal values and returns this same instance, so its value,
                // linkedValue and pages are not refreshed here.
                return this
            }

        }

        data class ProcessorEffects(
            override val id: String,
            val reversed: Boolean,
            val destinationValue: EditorElementValue.Number.Int,
            val level: EditorElementValue.Number.Float,
            val isDistortionEnabled: EditorElementValue.Boolean,
            val isFilteringEnabled: EditorElementValue.Boolean,
            val isMixEnabled: EditorElementValue.Boolean,
            val name: String
        ) : Control() {

            /**
             * A sendingInfoId missing from valueMap is read as a raw 0L for every field below.
             */
            override fun updateFromPedalParameterValues(
                editorElements: Map<String, NewEditorElement>?,
                valueMap: Map<String, Long>,
                pedalParameterDescriptionMap: Map<String, PedalParameterDescription>
            ): NewEditorElement {
                // コンバート先の値を取得
                val newDestinationValue = destinationValue.conversionFormula.toUiValue(
                    destinationValue.minValue.toFloat(),
                    destinationValue.maxValue.toFloat(),
                    valueMap[destinationValue.sendingInfoId] ?: 0L
                ).toInt()

                // レベルの値を取得
                val newLevelValue = level.conversionFormula.toUiValue(
                    level.minValue,
                    level.maxValue,
                    valueMap[level.sendingInfoId] ?: 0L
                )
                // 逆順調整
                val newValue = if (reversed) {
                    // This mirrors the level against maxValue. With maxValue 10, a converted 3 is
                    // shown as 7.
                    level.maxValue - newLevelValue
                } else {
                    newLevelValue
                }

                // DIST等はコンバート先が変わると有効かどうか変わる
                val newDistortion = isDistortionEnabled.toUiValue(valueMap[isDistortionEnabled.sendingInfoId] ?: 0L) && newDestinationValue < 1
                // Each flag needs both its pedal bit and a destination below its threshold.
                // Destination 1 forces distortion off but keeps filtering and mix, while 3 or more
                // forces all three off.
                val newFiltering = isFilteringEnabled.toUiValue(valueMap[isFilteringEnabled.sendingInfoId] ?: 0L) && newDestinationValue < 2
                val newMix = isMixEnabled.toUiValue(valueMap[isMixEnabled.sendingInfoId] ?: 0L) && newDestinationValue < 3

                // id, reversed and name carry over unchanged. Only the five pedal-driven values
                // are replaced.
                return copy(
                    destinationValue = destinationValue.copy(pedalValue = newDestinationValue),
                    level = level.copy(pedalValue = newValue),
                    isDistortionEnabled = isDistortionEnabled.copy(newDistortion),
                    isFilteringEnabled = isFilteringEnabled.copy(newFiltering),
                    isMixEnabled = isMixEnabled.copy(newMix)
                )
            }
        }
    }

}
