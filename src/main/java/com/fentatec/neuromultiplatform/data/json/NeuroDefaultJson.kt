package com.fentatec.neuromultiplatform.data.json

import kotlinx.serialization.json.Json

/**
 * The Json the pedal type JSON is read with: unknown keys are skipped, and an unknown enum text
 * (or a null for a non-null field) takes the field's default, such as UNKNOWN.
 */
val neuroDefaultJson = Json {
    ignoreUnknownKeys = true
    coerceInputValues = true
    isLenient = true
}
