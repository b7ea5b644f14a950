/*
 * Lists the seven kinds of value a knob can hold, stored in the valueType field of Knob and
 * MinMaxKnob.
 */
package com.fentatec.neuromultiplatform.domain.entities.editor

enum class KnobValueType { PERCENTAGE, HZ, DB, VALUE, ANGLE, MS, DIVISION }
