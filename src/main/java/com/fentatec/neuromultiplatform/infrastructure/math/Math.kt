/*
 * Float helpers for truncation, linear interpolation and its inverse, where each extension form
 * passes its receiver as the value to the plain function.
 */
package com.fentatec.neuromultiplatform.infrastructure.math

/**
 * Truncates toward zero through Int, so -2.7 gives -2.0.
 */
inline val Float.integerPart: Float
    get() = this.toInt().toFloat()

@JvmName("extLerp")
inline fun Float.lerp(minValue: Float, maxValue: Float) = lerp(minValue, maxValue, this)

inline fun lerp(minValue: Float, maxValue: Float, value: Float) = minValue + (maxValue - minValue) * value

@JvmName("extInverseLerp")
inline fun Float.inverseLerp(minValue: Float, maxValue: Float): Float = inverseLerp(minValue, maxValue, this)

/**
 * For bounds 2 and 6 with value 5, the result is (5 - 2) / 4 = 0.75.
 */
inline fun inverseLerp(minValue: Float, maxValue: Float, value: Float): Float = (value - minValue) / (maxValue - minValue)
