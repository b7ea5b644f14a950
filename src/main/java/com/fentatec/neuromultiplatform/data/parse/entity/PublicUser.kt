/*
 * Read and write permission flags, defaulting to read-only; EncodeDefault writes both flags even
 * when they equal their defaults.
 */
package com.fentatec.neuromultiplatform.data.parse.entity

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

@Serializable
data class PublicUser(
    @EncodeDefault
    val read: Boolean = true,
    @EncodeDefault
    val write: Boolean = false
)
