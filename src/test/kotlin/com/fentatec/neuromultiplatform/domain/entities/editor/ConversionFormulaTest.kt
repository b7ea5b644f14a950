package com.fentatec.neuromultiplatform.domain.entities.editor

import kotlin.test.Test
import kotlin.test.assertEquals

/** Stored pedal values and shown values convert both ways; a stored value past the range shows as the range's end. */
class ConversionFormulaTest {
    @Test
    fun linearFormulaMapsBothWays() {
        val lerp = ConversionFormula.LerpConversionFormula(0, 255)
        assertEquals(2f, lerp.toUiValue(0f, 10f, 51))
        assertEquals(51L, lerp.toPedalValue(0f, 10f, 2f))
    }

    @Test
    fun delayFormulaIsQuadraticAndClampsOutOfRangeValues() {
        val delay = ConversionFormula.DelayConversionFormula(0, 1000)
        assertEquals(250f, delay.toUiValue(0f, 1000f, 500))
        assertEquals(500L, delay.toPedalValue(0f, 1000f, 250f))
        // a stored value above the pedal's maximum shows as the top of the range
        assertEquals(1000f, delay.toUiValue(0f, 1000f, 1500))
    }

    @Test
    fun frequencyFormulaOffsetsTheShortRange() {
        val frequency = ConversionFormula.FrequencyConversionFormula(0, 250)
        assertEquals(125f, frequency.toUiValue(25f, 275f, 100))
        assertEquals(100L, frequency.toPedalValue(25f, 275f, 125f))
    }
}
