/*
 * Configures a kotlinx.serialization JsonBuilder, in a shape that can serve as the builder block
 * of Json { }.
 */
package com.fentatec.neuromultiplatform.di

import kotlinx.serialization.json.JsonBuilder
import kotlin.jvm.functions.Function1

object KtorJsonConfig  : Function1<JsonBuilder, Unit> {
    override fun invoke(json: JsonBuilder) {
        with(json) {
            // Accepts loosely formatted JSON and skips unknown keys instead of throwing.
            isLenient = true
            ignoreUnknownKeys = true
        }
    }
}
