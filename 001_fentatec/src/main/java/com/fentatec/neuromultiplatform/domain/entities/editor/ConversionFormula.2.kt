package com.fentatec.neuromultiplatform.domain.entities.editor

private const val TWO_TO_23: Float = (1 shl 23).toFloat()

// common method for converting values between different min/max value ranges
fun convertValueToNewRange(oldMin: Float, oldMax: Float, newMin: Float, newMax: Float, oldValue: Float): Float {
    // Linear map, e.g. 5 in 0..10 gives 50 in 0..100. Equal oldMin and oldMax divide by zero.
    return newMin + (oldValue - oldMin) * (newMax - newMin) / (oldMax - oldMin)
}

// convert from pedal to ui value
fun convertPedalToUiValue(pedalMaxValue: Long, uiMinValue: Float, uiMaxValue: Float, pedalValue: Long): Float {
    val firstTerm = pedalValue * (uiMaxValue - uiMinValue)
    return (firstTerm / pedalMaxValue) + uiMinValue
}

// convert from ui to pedal value
fun convertUiToPedalValue(pedalMaxValue: Long, uiMinValue: Float, uiMaxValue: Float, uiValue: Float): Long {
    val firstTerm = (uiValue - uiMinValue) * pedalMaxValue
    val dividend = uiMaxValue - uiMinValue
    // toLong truncates toward zero, so 2.9 becomes 2, and NaN becomes 0.
    return (firstTerm / dividend).toLong()
}
