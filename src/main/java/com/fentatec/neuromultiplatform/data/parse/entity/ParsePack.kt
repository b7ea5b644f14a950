/*
 * Holds one pack record for kotlinx.serialization; name, description and isPublished are required,
 * and every other field has a default.
 */
package com.fentatec.neuromultiplatform.data.parse.entity

import kotlinx.serialization.Serializable

/**
 * Decoding fails when name, description or isPublished is absent, but fields with defaults may be
 * left out.
 */
@Serializable
data class ParsePack(
    val name: String,
    val description: String,
    val isPublished: Boolean,
    val accentColor: String = "#6B4A2A",
    val videoDescription: String? = null,
    val shareLink: String? = null,
    val order: Int? = null,
    val label: String? = null,
    val presets: List<String>? = null,
    val pedals: List<Int>? = null,
    val creators: List<String>? = null,
    val video: List<String>? = null,
)
