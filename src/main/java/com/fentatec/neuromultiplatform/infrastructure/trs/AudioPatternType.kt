package com.fentatec.neuromultiplatform.infrastructure.trs

/**
 * Represents different types of audio patterns.
 * This sealed class allows for different types of audio patterns to be defined and used
 * in the Manchester encoding process.
 */
sealed class AudioPatternType {

    /**
     * Represents a linear transition in audio level from a start level to an end level.
     *
     * @property levelStart The starting audio level of the transition.
     * @property levelEnd The ending audio level of the transition.
     * @property duration The duration of the transition in samples.
     */
    data class LinearTransitionLevel(
        val levelStart: Double,
        val levelEnd: Double,
        val duration: Int
    ) : AudioPatternType()

    /**
     * Represents a simple constant audio level.
     *
     * @property level The constant audio level to be maintained.
     * @property duration The duration of the constant level in samples.
     */
    data class SimpleLevel(
        val level: Double,
        val duration: Int
    ) : AudioPatternType()
}
