package com.fentatec.neuromultiplatform.data.editor

/** RESET writes 0 to the affected control, EQUAL copies the pedal value, DEFAULT looks it up in the effect's value map. */
enum class EffectType { DEFAULT, RESET, EQUAL }
