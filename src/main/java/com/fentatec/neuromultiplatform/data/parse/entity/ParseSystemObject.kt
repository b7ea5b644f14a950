/*
 * Serializable pair of a system object string and an encrypted key string.
 */
package com.fentatec.neuromultiplatform.data.parse.entity

import kotlinx.serialization.Serializable

@Serializable
data class ParseSystemObject (
    val systemObject: String,
    val encryptedKey: String
)
