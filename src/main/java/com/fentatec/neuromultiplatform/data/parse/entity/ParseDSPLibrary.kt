/*
 * Serializable pairing of a library string with an encrypted key string; both fields are required.
 */
package com.fentatec.neuromultiplatform.data.parse.entity

import kotlinx.serialization.Serializable

@Serializable
data class ParseDSPLibrary(
    val library: String,
    val encryptedKey: String
) {
    companion object
}
