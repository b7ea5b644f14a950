package com.fentatec.neuromultiplatform.data.parse.entity

import kotlinx.serialization.Serializable

/** Minimal user reference. */
@Serializable
data class ParseUserRef(
    val objectId: String,
)
