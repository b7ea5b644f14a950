/*
 * Derives a pedal's about details on demand by decoding its stored JSON.
 */
@file:JvmName("PedalTypeKt")

package com.fentatec.neuromultiplatform.domain.entities

import com.fentatec.neuromultiplatform.data.json.neuroDefaultJson
import com.fentatec.neuromultiplatform.data.json.model.pedal.PedalDto
import kotlinx.serialization.SerializationException

val PedalType.aboutPedal: AboutPedal?
    get() = json?.takeIf { it.isNotEmpty() }?.let {
        // Decodes again on every read; null or empty JSON and serialization failures both give
        // null.
        try {
            val dto = neuroDefaultJson.decodeFromString<PedalDto>(it)
            dto.aboutPedal.toAboutPedal(dto.name)
        } catch (e: SerializationException) {
            null
        }
    }
