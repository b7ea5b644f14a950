package com.fentatec.neuromultiplatform.data.parse.entity

import kotlinx.serialization.Serializable

/**
 * Response of the server's version check: the current version and whether updating is critical.
 */
@Serializable
data class ParseVersionCheckResponse(
    val actualVersion: String,
    val isCritical: Boolean
)
