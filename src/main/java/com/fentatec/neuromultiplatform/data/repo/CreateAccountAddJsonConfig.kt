/*
 * Sets up a Json builder: encodeDefaults follows the constructor flag, while lenient parsing and
 * ignoring unknown keys are always enabled.
 */
package com.fentatec.neuromultiplatform.data.repo

import kotlinx.serialization.json.JsonBuilder

class CreateAccountAddJsonConfig(private val encodeDefault: Boolean) : (JsonBuilder) -> Unit {
    override fun invoke(jsonBuilder: JsonBuilder) {
        jsonBuilder.encodeDefaults = encodeDefault
        jsonBuilder.isLenient = true
        jsonBuilder.ignoreUnknownKeys = true
    }
}
