/*
 * Closed set of LFO shapes: a parameterless Sine singleton, or AttackRelease with four floats.
 */
package com.fentatec.neuromultiplatform.domain.entities.editor.lfo

sealed class LfoWaveForm {
    object Sine : LfoWaveForm()
    data class AttackRelease(val attackValue: Float, val releaseValue: Float, val shapeValue: Float, val onTimeValue: Float) : LfoWaveForm()
}
